package backend;

/*
 * Stand-in for the app's backend server (and the two weather.com.cn paths and Baidu's
 * ag/coord/convert): the made-up Hangzhou data set. Each file NAME.tsv in the data directory is
 * one table: lines starting with # are comments, the first other line names the columns, each
 * further line is a row. Cells are separated by tabs; an empty cell is an empty text.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Data {

	private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();

	Data(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("no data directory " + dir.getAbsolutePath());
		}
		for (File f : files) {
			if (f.getName().endsWith(".tsv")) {
				tables.put(f.getName().substring(0, f.getName().length() - 4), read(f));
			}
		}
	}

	private static List<Row> read(File f) throws IOException {
		List<Row> rows = new ArrayList<Row>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String[] head = null;
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				if (head == null) {
					head = cells;
					continue;
				}
				Row r = new Row();
				for (int i = 0; i < head.length; i++) {
					r.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
				}
				rows.add(r);
			}
		} finally {
			in.close();
		}
		return rows;
	}

	List<Row> t(String table) {
		List<Row> rows = tables.get(table);
		if (rows == null) {
			throw new IllegalStateException("missing data file " + table + ".tsv");
		}
		return rows;
	}

	/** The first row of the table whose column holds the value, or null. */
	Row find(String table, String column, Object value) {
		for (Row r : t(table)) {
			if (r.s(column).equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	static class Row extends HashMap<String, String> {
		String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		/** The text, or null where the cell is empty (for fields the app reads as JSON null). */
		String orNull(String k) {
			return s(k).length() == 0 ? null : s(k);
		}

		int i(String k) {
			return Integer.parseInt(s(k));
		}

		double d(String k) {
			return Double.parseDouble(s(k));
		}

		boolean b(String k) {
			return "true".equals(s(k));
		}

		double lon() {
			return d("lon");
		}

		double lat() {
			return d("lat");
		}

		/** A comma-separated list of numbers, e.g. a line's station ids. */
		int[] ids(String k) {
			if (s(k).length() == 0) {
				return new int[0];
			}
			String[] p = s(k).split(",");
			int[] out = new int[p.length];
			for (int i = 0; i < p.length; i++) {
				out[i] = Integer.parseInt(p[i].trim());
			}
			return out;
		}
	}
}
