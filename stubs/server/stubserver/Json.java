package stubserver;

/*
 * Stand-in for the app's backend (not the real one, which this project cannot have): writes the JSON
 * of its answers by hand (the plain JDK has no JSON library). Every value is written as a JSON string,
 * as the app reads every field with getString; null is written as JSON null.
 */

import java.util.List;

final class Json {

    private Json() {
    }

    /** A JSON object built key by key, in order. */
    static final class Obj {
        private final StringBuilder sb = new StringBuilder("{");

        Obj put(String key, String value) {
            return putRaw(key, quote(value));
        }

        Obj put(String key, int value) {
            return putRaw(key, String.valueOf(value));
        }

        /** Puts a value that is already JSON text (an array or an object). */
        Obj putRaw(String key, String json) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(key)).append(':').append(json);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString() + "}";
        }
    }

    static Obj obj() {
        return new Obj();
    }

    /** A JSON array of the given items; no items gives exactly "[]". */
    static String array(List<Obj> items) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i).toString());
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
