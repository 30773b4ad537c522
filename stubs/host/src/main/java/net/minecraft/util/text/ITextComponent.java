// Stand-in for Minecraft's ITextComponent: a chat component with a style, siblings and plain text.
package net.minecraft.util.text;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

import java.util.Locale;

public interface ITextComponent extends Message {
    Style func_150256_b();

    IFormattableTextComponent func_230532_e_();

    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        public static String func_150696_a(ITextComponent component) {
            return GSON.toJson(toJson((TextComponent) component));
        }

        public static IFormattableTextComponent func_240643_a_(String json) {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonNull() ? null : fromJson(element);
        }

        private static JsonObject toJson(TextComponent component) {
            JsonObject object = new JsonObject();
            if (component instanceof TranslationTextComponent translation) {
                object.addProperty("translate", translation.func_150268_i());
                Object[] args = translation.func_150271_j();
                if (args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : args) {
                        with.add(arg instanceof ITextComponent c ? toJson((TextComponent) c)
                                : new JsonPrimitive(String.valueOf(arg)));
                    }
                    object.add("with", with);
                }
            } else {
                object.addProperty("text", component.contents());
            }
            Style style = component.func_150256_b();
            if (style.color != null) object.addProperty("color", style.color.serialize());
            if (style.bold) object.addProperty("bold", true);
            if (style.italic) object.addProperty("italic", true);
            if (style.underlined) object.addProperty("underlined", true);
            if (style.strikethrough) object.addProperty("strikethrough", true);
            if (style.obfuscated) object.addProperty("obfuscated", true);
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.action.name().toLowerCase(Locale.ROOT));
                click.addProperty("value", style.clickEvent.value);
                object.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", style.hoverEvent.action.name);
                hover.add("contents", toJson((TextComponent) style.hoverEvent.value));
                object.add("hoverEvent", hover);
            }
            if (!component.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (ITextComponent sibling : component.siblings) extra.add(toJson((TextComponent) sibling));
                object.add("extra", extra);
            }
            return object;
        }

        private static IFormattableTextComponent fromJson(JsonElement element) {
            if (element.isJsonPrimitive()) return new StringTextComponent(element.getAsString());
            // A JSON array throws here, unlike Minecraft's serializer, which reads an array as its
            // first element with the rest appended as siblings.
            if (!element.isJsonObject()) throw new JsonParseException("Not a text component: " + element);
            JsonObject object = element.getAsJsonObject();
            TextComponent component;
            // Only text and translate objects are read in this stub; Minecraft's serializer also
            // reads score, selector, keybind and nbt components, which throw here.
            if (object.has("text")) {
                component = new StringTextComponent(object.get("text").getAsString());
            } else if (object.has("translate")) {
                Object[] args = new Object[0];
                if (object.has("with")) {
                    JsonArray with = object.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement arg = with.get(i);
                        args[i] = arg.isJsonPrimitive() ? arg.getAsString() : fromJson(arg);
                    }
                }
                component = new TranslationTextComponent(object.get("translate").getAsString(), args);
            } else {
                throw new JsonParseException("Not a text component: " + element);
            }
            Color color = object.has("color") ? Color.parse(object.get("color").getAsString()) : null;
            ClickEvent click = null;
            if (object.has("clickEvent")) {
                JsonObject json = object.getAsJsonObject("clickEvent");
                // Only run_command and suggest_command parse here; the other click actions
                // Minecraft knows, such as open_url, throw IllegalArgumentException from valueOf.
                click = new ClickEvent(ClickEvent.Action.valueOf(json.get("action").getAsString().toUpperCase(Locale.ROOT)),
                        json.get("value").getAsString());
            }
            HoverEvent hover = null;
            if (object.has("hoverEvent")) {
                JsonObject json = object.getAsJsonObject("hoverEvent");
                // Only show_text is accepted in this stub, while Minecraft also has show_item and
                // show_entity hover actions.
                if (!HoverEvent.Action.field_230550_a_.name.equals(json.get("action").getAsString())) {
                    throw new JsonParseException("Unknown hover action: " + json.get("action"));
                }
                hover = new HoverEvent(HoverEvent.Action.field_230550_a_, fromJson(json.get("contents")));
            }
            component.func_230530_a_(new Style(color, flag(object, "bold"), flag(object, "italic"),
                    flag(object, "underlined"), flag(object, "strikethrough"), flag(object, "obfuscated"), click, hover));
            if (object.has("extra")) {
                for (JsonElement sibling : object.getAsJsonArray("extra")) component.func_230529_a_(fromJson(sibling));
            }
            return component;
        }

        private static boolean flag(JsonObject object, String name) {
            return object.has(name) && object.get(name).getAsBoolean();
        }
    }
}
