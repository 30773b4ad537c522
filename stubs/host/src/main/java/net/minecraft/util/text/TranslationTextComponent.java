// Stand-in for Minecraft's TranslationTextComponent: a language key with %s arguments, translated through LanguageMap.
package net.minecraft.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationTextComponent extends TextComponent {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    private final Object[] args;

    public TranslationTextComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String func_150268_i() {
        return key;
    }

    public Object[] func_150271_j() {
        return args;
    }

    @Override
    String contents() {
        String format = LanguageMap.getInstance().translate(key);
        Matcher matcher = ARGUMENT.matcher(format);
        StringBuilder text = new StringBuilder();
        int last = 0;
        int next = 0;
        while (matcher.find()) {
            text.append(format, last, matcher.start());
            last = matcher.end();
            if (matcher.group(2).equals("%")) {
                text.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // A placeholder that is not %s or whose index is out of range stays in the text as
            // written, while Minecraft on such a placeholder shows the whole translated format
            // string unfilled.
            if (!matcher.group(2).equals("s") || index < 0 || index >= args.length) {
                text.append(matcher.group());
            } else {
                Object arg = args[index];
                text.append(arg instanceof ITextComponent component ? component.getString() : String.valueOf(arg));
            }
        }
        return text.append(format.substring(last)).toString();
    }

    @Override
    TextComponent copyRaw() {
        return new TranslationTextComponent(key, args.clone());
    }
}
