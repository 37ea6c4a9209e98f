// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments, followed by siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.locale.Language;

/**
 * Keeps no Style, so formatting is not stored and equals and hashCode cover only the text, key,
 * arguments and siblings; Minecraft's MutableComponent also holds and compares a style.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<Object> args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, List<Object> args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public String getLiteral() { return literal; }
    public String getKey() { return key; }
    public List<Object> getArgs() { return args; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** %s and %1$s take the arguments in turn; an argument that is a component shows its own string. */
    @Override public String getString() {
        StringBuilder out = new StringBuilder();
        if (literal != null) out.append(literal);
        else {
            String format = Language.getOrDefault(key);
            int next = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == '%' && i + 1 < format.length()) {
                    int j = i + 1, index = -1;
                    while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
                    if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                        index = Integer.parseInt(format.substring(i + 1, j)) - 1; i = j + 1;
                    } else if (format.charAt(i + 1) == 's') { index = next++; i++; }
                    else if (format.charAt(i + 1) == '%') { out.append('%'); i++; continue; }
                    if (index >= 0) {
                        // An index past the arguments shows as empty text here, while Minecraft
                        // shows the whole untranslated format string instead.
                        Object arg = index < args.size() ? args.get(index) : "";
                        out.append(arg instanceof Component comp ? comp.getString() : String.valueOf(arg));
                        continue;
                    }
                }
                out.append(c);
            }
        }
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.literal, literal) && Objects.equals(m.key, key)
                && m.args.equals(args) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, args, siblings); }
    @Override public String toString() { return literal != null ? "literal{" + literal + "}" + siblings : "translation{key='" + key + "', args=" + args + "}" + siblings; }
}
