package stubserver;

/*
 * Stand-in for the app's backend (not the real one, which this project cannot have): reads the seed
 * data file (seed.txt beside this folder) into tables of rows. The format is described at the top of
 * seed.txt.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Seed {

    /** One table: its column names and its rows (column name to value). */
    static final class Table {
        final List<String> columns = new ArrayList<String>();
        final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    }

    private static final Pattern NOW = Pattern.compile("\\{now((?:[+-]\\d+[mhd])*)\\}");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([mhd])");
    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+)? (\\d{1,2}):(\\d{2})\\}");

    private Seed() {
    }

    static Map<String, Table> load(File file, Date now) throws IOException {
        Map<String, Table> tables = new LinkedHashMap<String, Table>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            Table current = null;
            boolean header = false;
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    continue;
                }
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    current = new Table();
                    tables.put(trimmed.substring(1, trimmed.length() - 1).trim(), current);
                    header = true;
                    continue;
                }
                if (current == null) {
                    throw new IOException("Row outside of a table in " + file + ": " + line);
                }
                String[] fields = trimmed.split("\\|", -1);
                if (header) {
                    for (String f : fields) {
                        current.columns.add(f.trim());
                    }
                    header = false;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < current.columns.size(); i++) {
                    row.put(current.columns.get(i), i < fields.length ? expand(fields[i].trim(), now) : "");
                }
                current.rows.add(row);
            }
        } finally {
            in.close();
        }
        return tables;
    }

    /** Replaces the relative time tokens {now...} and {day... HH:mm} by times counted from now. */
    static String expand(String value, Date now) {
        if (value.indexOf('{') < 0) {
            return value;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer out = new StringBuffer();
        Matcher m = NOW.matcher(value);
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            Matcher o = OFFSET.matcher(m.group(1));
            while (o.find()) {
                int n = Integer.parseInt(o.group(1).startsWith("+") ? o.group(1).substring(1) : o.group(1));
                int field = "m".equals(o.group(2)) ? Calendar.MINUTE : "h".equals(o.group(2)) ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH;
                c.add(field, n);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(format.format(c.getTime())));
        }
        m.appendTail(out);
        value = out.toString();
        out = new StringBuffer();
        m = DAY.matcher(value);
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            if (m.group(1) != null) {
                String d = m.group(1);
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(d.startsWith("+") ? d.substring(1) : d));
            }
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
            c.set(Calendar.SECOND, 0);
            m.appendReplacement(out, Matcher.quoteReplacement(format.format(c.getTime())));
        }
        m.appendTail(out);
        return out.toString();
    }
}
