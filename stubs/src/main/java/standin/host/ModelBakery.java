// Stand-in host: the game's model bake. Reads the blockstate JSON of every registered block and the item model JSON of
// every registered item from the class path (assets/<namespace>/...), follows model parents, resolves "#" texture
// references onto the block atlas and bakes each model's elements into quads, with its display transforms and
// NeoForge render type. A blockstate's variants are matched against each state ("" matches every state); a variant's
// rotations and weighted lists are not read (the models here use none).
package standin.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.ClientHooks;

final class ModelBakery {
    /** The model the game shows where none is found: a cube with the missing texture. */
    static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("builtin/missing");

    private final TextureAtlas atlas;
    private final Map<ResourceLocation, BakedModel> baked = new HashMap<>();

    ModelBakery(TextureAtlas atlas) { this.atlas = atlas; }

    /** The baked model of every block state and item whose JSON is found. */
    Map<ModelResourceLocation, BakedModel> bakeAll() {
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject blockstate = read(id.getNamespace(), "blockstates/" + id.getPath() + ".json");
            if (blockstate == null) continue;
            JsonObject variants = blockstate.getAsJsonObject("variants");
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
                for (var variant : variants.entrySet())
                    if (matches(location.variant(), variant.getKey())) {
                        models.put(location, model(ResourceLocation.parse(variant.getValue().getAsJsonObject().get("model").getAsString())));
                        break;
                    }
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (read(id.getNamespace(), "models/item/" + id.getPath() + ".json") != null)
                models.put(ModelResourceLocation.inventory(id), model(id.withPrefix("item/")));
        }
        return models;
    }

    /** A variant key ("a=1,b=x") holds for a state whose model variant has each of its values. */
    private static boolean matches(String stateVariant, String key) {
        if (key.isEmpty()) return true;
        List<String> values = List.of(stateVariant.split(","));
        for (String condition : key.split(",")) if (!values.contains(condition)) return false;
        return true;
    }

    BakedModel model(ResourceLocation id) {
        BakedModel model = baked.get(id);
        if (model == null) {
            model = bake(id);
            baked.put(id, model);
        }
        return model;
    }

    /** A model with its parents' textures, elements, display and render type where it has none of its own. */
    private BakedModel bake(ResourceLocation id) {
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        Map<ItemDisplayContext, ItemTransform> display = new EnumMap<>(ItemDisplayContext.class);
        String renderType = null;
        // Every parent is read as a JSON file under models/, so builtin parents such as
        // builtin/generated or builtin/entity are not handled here. The game instead builds
        // item-layer quads from an item/generated model's layer textures, and leaves
        // builtin/entity models to their item renderer.
        for (JsonObject model = json(id); model != null; model = model.has("parent") ? json(ResourceLocation.parse(model.get("parent").getAsString())) : null) {
            if (model.has("textures")) for (var texture : model.getAsJsonObject("textures").entrySet()) textures.putIfAbsent(texture.getKey(), texture.getValue().getAsString());
            if (elements == null && model.has("elements")) elements = model.getAsJsonArray("elements");
            if (model.has("display")) for (var entry : model.getAsJsonObject("display").entrySet())
                display.putIfAbsent(context(entry.getKey()), transform(entry.getValue().getAsJsonObject()));
            if (renderType == null && model.has("render_type")) renderType = model.get("render_type").getAsString();
        }
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        if (elements != null) for (JsonElement element : elements) {
            JsonObject box = element.getAsJsonObject();
            Vec3 from = vector(box.getAsJsonArray("from")), to = vector(box.getAsJsonArray("to"));
            boolean shade = !box.has("shade") || box.get("shade").getAsBoolean();
            // An element's "rotation" and a face's "rotation" are never read here, so rotated
            // boxes and turned textures bake as if unrotated, unlike the game, which applies both.
            for (var entry : box.getAsJsonObject("faces").entrySet()) {
                Direction face = Direction.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
                JsonObject faceJson = entry.getValue().getAsJsonObject();
                TextureAtlasSprite sprite = atlas.getSprite(ResourceLocation.parse(resolve(textures, faceJson.get("texture").getAsString())));
                int tint = faceJson.has("tintindex") ? faceJson.get("tintindex").getAsInt() : -1;
                BakedQuad quad = new BakedQuad(vertices(face, from, to, faceJson.has("uv") ? floats(faceJson.getAsJsonArray("uv")) : defaultUv(face, from, to), sprite), tint, face, sprite, shade);
                if (faceJson.has("cullface")) culled.computeIfAbsent(Direction.valueOf(faceJson.get("cullface").getAsString().toUpperCase(Locale.ROOT)), d -> new ArrayList<>()).add(quad);
                else unculled.add(quad);
            }
        }
        // NeoForge names cutout_mipped its own mipped render type, but this stub bakes it as plain
        // cutout. Any name not listed, tripwire for one, falls to solid here, while NeoForge would
        // use its named type.
        RenderType type = renderType == null ? RenderType.solid() : switch (ResourceLocation.parse(renderType).getPath()) {
            case "cutout", "cutout_mipped" -> RenderType.cutout();
            case "translucent" -> RenderType.translucent();
            default -> RenderType.solid();
        };
        return new SimpleBakedModel(unculled, culled, new ItemTransforms(display), ChunkRenderTypeSet.of(type));
    }

    /** Follows "#name" references through the model's texture map. */
    private static String resolve(Map<String, String> textures, String texture) {
        for (int depth = 0; texture.startsWith("#"); depth++) {
            String next = textures.get(texture.substring(1));
            if (next == null || depth > textures.size()) return "minecraft:missingno";
            texture = next;
        }
        return texture;
    }

    /**
     * The four corners of an element's face in the game's order (counterclockwise seen from outside, starting top
     * left of the texture), positions in blocks, with u0 v0 u1 v1 (sixteenths of the texture) spread over them.
     */
    private static int[] vertices(Direction face, Vec3 from, Vec3 to, float[] uv, TextureAtlasSprite sprite) {
        double x0 = from.x / 16, y0 = from.y / 16, z0 = from.z / 16, x1 = to.x / 16, y1 = to.y / 16, z1 = to.z / 16;
        Vec3[] corners = switch (face) {
            case DOWN -> new Vec3[]{new Vec3(x0, y0, z1), new Vec3(x0, y0, z0), new Vec3(x1, y0, z0), new Vec3(x1, y0, z1)};
            case UP -> new Vec3[]{new Vec3(x0, y1, z0), new Vec3(x0, y1, z1), new Vec3(x1, y1, z1), new Vec3(x1, y1, z0)};
            case NORTH -> new Vec3[]{new Vec3(x1, y1, z0), new Vec3(x1, y0, z0), new Vec3(x0, y0, z0), new Vec3(x0, y1, z0)};
            case SOUTH -> new Vec3[]{new Vec3(x0, y1, z1), new Vec3(x0, y0, z1), new Vec3(x1, y0, z1), new Vec3(x1, y1, z1)};
            case WEST -> new Vec3[]{new Vec3(x0, y1, z0), new Vec3(x0, y0, z0), new Vec3(x0, y0, z1), new Vec3(x0, y1, z1)};
            case EAST -> new Vec3[]{new Vec3(x1, y1, z1), new Vec3(x1, y0, z1), new Vec3(x1, y0, z0), new Vec3(x1, y1, z0)};
        };
        float[][] uvs = {{uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            data[i * 8] = Float.floatToRawIntBits((float) corners[i].x);
            data[i * 8 + 1] = Float.floatToRawIntBits((float) corners[i].y);
            data[i * 8 + 2] = Float.floatToRawIntBits((float) corners[i].z);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(uvs[i][0] / 16));
            data[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(uvs[i][1] / 16));
        }
        ClientHooks.fillNormal(data, face);
        return data;
    }

    /** The texture area a face shows by default: its own outline, as seen from outside. */
    private static float[] defaultUv(Direction face, Vec3 from, Vec3 to) {
        double[] uv = switch (face) {
            case DOWN -> new double[]{from.x, 16 - to.z, to.x, 16 - from.z};
            case UP -> new double[]{from.x, from.z, to.x, to.z};
            case NORTH -> new double[]{16 - to.x, 16 - to.y, 16 - from.x, 16 - from.y};
            case SOUTH -> new double[]{from.x, 16 - to.y, to.x, 16 - from.y};
            case WEST -> new double[]{from.z, 16 - to.y, to.z, 16 - from.y};
            case EAST -> new double[]{16 - to.z, 16 - to.y, 16 - from.z, 16 - from.y};
        };
        return new float[]{(float) uv[0], (float) uv[1], (float) uv[2], (float) uv[3]};
    }

    /** A display context by its JSON name ("gui", "thirdperson_righthand", ...). */
    private static ItemDisplayContext context(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        return ItemDisplayContext.valueOf(upper.replace("PERSON", "_PERSON").replace("HAND", "_HAND"));
    }

    /** A "display" entry: rotation in degrees, translation in sixteenths, scale. */
    private static ItemTransform transform(JsonObject json) {
        Vec3 rotation = json.has("rotation") ? vector(json.getAsJsonArray("rotation")) : Vec3.ZERO;
        // The game clamps a display entry's translation and scale to fixed bounds, but this stub
        // takes them unclamped, and converts the translation from sixteenths of a block.
        Vec3 translation = json.has("translation") ? vector(json.getAsJsonArray("translation")).scale(1 / 16d) : Vec3.ZERO;
        Vec3 scale = json.has("scale") ? vector(json.getAsJsonArray("scale")) : new Vec3(1, 1, 1);
        return new ItemTransform(rotation, translation, scale);
    }

    private static Vec3 vector(JsonArray array) { return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()); }

    private static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    private static JsonObject json(ResourceLocation model) {
        if (model.equals(MISSING)) return JsonParser.parseString("{\"parent\": \"minecraft:block/cube_all\", \"textures\": {\"all\": \"minecraft:missingno\"}}").getAsJsonObject();
        JsonObject json = read(model.getNamespace(), "models/" + model.getPath() + ".json");
        // A model file that cannot be found throws here and stops the whole bake. The game instead
        // logs it and uses the missing model in its place.
        if (json == null) throw new IllegalStateException("No model " + model);
        return json;
    }

    private static JsonObject read(String namespace, String path) {
        try (InputStream in = ModelBakery.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
