// Stand-in for the GOST crypto provider's expansion of ${name} in its paths (the maker's library is not served): each
// ${name} becomes the system property of that name.
package ru.ZalteVio.JCP.tools;

public final class PropertyExpander {
    public static String expand(String value) throws ExpandException {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int start; (start = value.indexOf("${", from)) >= 0; ) {
            int end = value.indexOf('}', start);
            if (end < 0) break;
            String name = value.substring(start + 2, end);
            String property = System.getProperty(name);
            if (property == null) throw new ExpandException("Unable to expand property " + name);
            out.append(value, from, start).append(property);
            from = end + 1;
        }
        return out.append(value.substring(from)).toString();
    }
}
