/*
 * Renders connected textures for multi-part copycat blocks by cutting each material part's faces
 * into polygons and working out which neighbouring material every polygon's connected-texture
 * lookup should see. gatherModelData runs patches() only when some material's model is a CTModel,
 * and stores the result under PATCHES. getQuads later reads those patches, groups them by slot and
 * passes them to bake(). bake() re-cuts the material's single full-block face quad into each
 * polygon and interpolates its UVs. During one patches() call, a map keyed by block offset caches
 * neighbour parts and is shared by neighbors and addCorners. Any slot that cannot be baked this
 * way falls back to the parent class's quads.
 */
package com.brabefen.copyfoxies.client;

import com.copycatsplus.copycats.content.copycat.beam.CopycatBeamBlock;
import com.copycatsplus.copycats.content.copycat.block.CopycatBlockBlock;
import com.copycatsplus.copycats.content.copycat.layer.CopycatLayerBlock;
import com.copycatsplus.copycats.content.copycat.slab.CopycatSlabBlock;
import com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.neoforge.CopycatRenderContextNeoForge;
import com.copycatsplus.copycats.foundation.copycat.model.neoforge.CopycatModelNeoForge;
import com.copycatsplus.copycats.foundation.copycat.model.neoforge.FilteredBlockAndTintGetterForge;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.content.decoration.palettes.ConnectedGlassBlock;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.simibubi.create.foundation.model.BakedQuadHelper;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxBoxParts;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class CopyFoxCTModel extends CopycatModelNeoForge {

    /**
     * Key for the patch list that gatherModelData attaches; when it is absent, getQuads renders
     * entirely through the parent class.
     */
    private static final ModelProperty<List<Patch>> PATCHES = new ModelProperty<>();
    /**
     * Surfaces of the whole unit cube, used as the geometry of full-block neighbours such as
     * copycat blocks, casings and connected glass.
     */
    private static final List<CopyFoxSurface> UNIT = CopyFoxSurface.box(new AABB(0, 0, 0, 1, 1, 1));

    /**
     * Returns a registrate block-model hook that wraps each block's baked model; core.get() is
     * called each time a wrapper is built, not once at registration.
     */
    public static NonNullConsumer<? super Block> register(Supplier<CopycatModelCore> core) {
        return CreateRegistrate.blockModel(() -> original -> new CopyFoxCTModel(original, core.get()));
    }

    public CopyFoxCTModel(BakedModel original, CopycatModelCore core) {
        super(original, core, false);
    }

    @Override
    public ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos, BlockState state, ModelData entityData) {
        // The parent must fill the builder first, because getWrappedData(builder.build()) below
        // reads the per-slot data it adds.
        super.gatherModelData(builder, world, pos, state, entityData);
        if (!(world.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be)) return builder;
        // Skipping the patch computation here leaves PATCHES unset, so getQuads takes the plain
        // parent path for blocks without any connected-texture material.
        if (getMaterials(entityData).values().stream().noneMatch(m -> materialModel(m) instanceof CTModel)) return builder;
        // The built snapshot supplies the parent's per-slot ModelData, which patches() reuses
        // unchanged for parts whose connected textures are disabled.
        return builder.with(PATCHES, patches(world, pos, state, parts(state, be), getWrappedData(builder.build())));
    }

    /**
     * Unwraps ExternalCTModel so that the instanceof CTModel checks elsewhere see the material's
     * real model.
     */
    static BakedModel materialModel(BlockState state) {
        BakedModel model = CopycatModelCore.getModelOf(state);
        return model instanceof ExternalCTModel external ? external.delegate() : model;
    }

    static List<Patch> patches(
            BlockAndTintGetter world,
            BlockPos pos,
            BlockState state,
            List<Part> source,
            Map<String, ModelData> inherited
    ) {
        // Neighbour parts are cached by offset from pos; ZERO is pre-filled with this block's own
        // parts, so internal contacts reuse them instead of re-reading the block entity.
        var geometry = new HashMap<BlockPos, List<Part>>();
        geometry.put(BlockPos.ZERO, source);
        var patches = new ArrayList<Patch>();
        for (Part part : source) {
            // Only connected-texture materials get patches; every other slot is left to the parent
            // rendering.
            if (!(materialModel(part.material) instanceof CTModel model)) continue;
            // ModelData is memoised per distinct neighbour-appearance map, so polygons with
            // identical surroundings share one getModelData call.
            var variants = new HashMap<Map<BlockPos, BlockState>, ModelData>();
            for (CopyFoxSurface face : part.faces) {
                var matches = new ArrayList<Match>();
                var defaults = new HashMap<BlockPos, BlockState>();
                var cuts = new ArrayList<CopyFoxSurface.Contact>();
                var covers = new ArrayList<CopyFoxSurface>();
                for (Direction d : Direction.values()) {
                    BlockPos offset = BlockPos.ZERO.relative(d);
                    // A direction counts as internal when the face's extent toward d is not on the
                    // block boundary; a face reaching 0.5 toward UP is internal for UP, while one
                    // reaching 1 is not.
                    boolean internal = Math.abs(face.extent(d) - (d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0)) > CopyFoxSurface.EPS;
                    // Internal sides and known neighbours default to air, so only a matching
                    // contact makes a material appear there; unknown neighbours keep their real
                    // world state.
                    if (internal || known(world.getBlockState(pos.offset(offset)))) defaults.put(offset, Blocks.AIR.defaultBlockState());
                    // Disabled parts still record defaults but collect no matches, and
                    // non-rectangular shapes ignore internal contacts.
                    if (!part.enabled || internal && !rectangular(state)) continue;
                    // Internal directions search this block's own parts at offset ZERO; boundary
                    // directions search the adjacent block.
                    List<Part> candidates = neighbors(world, pos, internal ? BlockPos.ZERO : offset, geometry);
                    for (Part target : candidates) {
                        if (!target.enabled) continue;
                        // Each contact is used twice: as a match that records which material shows
                        // at that offset, and as a cut line for splitting the face.
                        for (CopyFoxSurface.Contact contact : face.contacts(d, target.faces, internal)) {
                            matches.add(new Match(contact, offset, target.material));
                            cuts.add(contact);
                        }
                    }
                }
                // For box shapes, an own face that points the opposite way (dot at most
                // -0.9999999) and lies in the same plane (distance along the normal within EPS)
                // hides this face where they overlap, if it shares the material or occludes.
                if (rectangular(state)) for (Part target : source)
                    for (CopyFoxSurface back : target.faces)
                        if (!(back.normal().dot(face.normal()) > -0.9999999) &&
                                !(Math.abs(back.points().getFirst().subtract(face.points().getFirst()).dot(face.normal())) > CopyFoxSurface.EPS) &&
                                (part.material == target.material || target.material.canOcclude())) {
                            covers.add(back);
                            for (Direction.Axis axis : Direction.Axis.values())
                                if (axis != face.textureFace().getAxis()) {
                                    Direction positive = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
                                    // Cuts at both of the covering face's bounds along each
                                    // in-plane axis, so the split follows the cover's outline.
                                    cuts.add(new CopyFoxSurface.Contact(positive, axis, back.extent(positive.getOpposite()), back.extent(positive)));
                                }
                        }
                Direction side = face.textureFace();
                // True when the face points outward along its texture side and lies flat in the
                // block's boundary plane on that side.
                boolean boundaryFace = face.normal().dot(CopyFoxSurface.vector(side)) > 0.9999999 &&
                        Math.abs(face.extent(side.getOpposite()) - (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0)) < CopyFoxSurface.EPS;
                // Exact culling needs a known neighbour whose geometry can be subtracted; patches
                // culled this way skip the coarse occlusion test in bake.
                boolean exactCull = boundaryFace && known(world.getBlockState(pos.relative(side)));
                var polygons = face.split(cuts);
                if (exactCull) {
                    var delta = CopyFoxSurface.vector(side);
                    for (Part target : neighbors(world, pos, BlockPos.ZERO.relative(side), geometry)) {
                        // Skips neighbour parts that neither occlude nor make this material skip
                        // rendering against them on this side.
                        if (!target.material.canOcclude() && !part.material.skipRendering(target.material, side)) continue;
                        for (CopyFoxSurface back : target.faces) {
                            if (back.normal().dot(face.normal()) > -0.9999999) continue;
                            // The neighbour's opposing face is moved into this block's
                            // coordinates, kept only if coplanar, and then subtracted from every
                            // current polygon.
                            var cover = back.move(delta);
                            if (Math.abs(cover.points().getFirst().subtract(face.points().getFirst()).dot(face.normal())) > CopyFoxSurface.EPS) continue;
                            polygons = polygons.stream().flatMap(p -> face.subtract(p, cover).stream()).toList();
                        }
                    }
                }
                for (var polygon : polygons) {
                    // The vertex average serves as the polygon's sample point; split has already
                    // cut along every contact and cover boundary.
                    Vec3 center = polygon.stream().reduce(Vec3.ZERO, Vec3::add).scale(1d / polygon.size());
                    if (covers.stream().anyMatch(f -> f.contains(center))) continue;
                    var appearances = new HashMap<>(defaults);
                    // When several matches cover the centre at the same offset, the last one wins.
                    for (Match match : matches) if (match.contact.covers(center)) appearances.put(match.offset, match.material);
                    boolean box = rectangular(state);
                    if (box && part.enabled) addCorners(face, world, pos, geometry, appearances);
                    // Disabled parts reuse the parent's slot data. Enabled parts query the CT
                    // model through a view that returns the material at pos and applies overrides
                    // by offset from pos, otherwise falling back to the world.
                    ModelData data = !part.enabled ? inherited.get(part.slot) : variants.computeIfAbsent(Map.copyOf(appearances), overrides -> {
                        FilteredBlockAndTintGetterForge view = new FilteredBlockAndTintGetterForge(world, p -> true) {
                            @Override public BlockState getBlockState(BlockPos p) {
                                if (p.equals(pos)) return part.material;
                                BlockState appearance = overrides.get(p.subtract(pos));
                                return appearance != null ? appearance : super.getBlockState(p);
                            }
                        };
                        return model.getModelData(view, pos, part.material, ModelData.EMPTY);
                    });
                    // Bit per direction whose neighbour does not continue this material; -1 for non-box shapes
                    int rectEdges = -1;
                    if (box) {
                        rectEdges = 0;
                        // A bit is set for each direction whose appearance differs from this
                        // material, including absent entries; for example, if only UP matches, the
                        // mask is 63 with bit 1 cleared, giving 61.
                        for (Direction edge : Direction.values()) if (!part.enabled || appearances.get(BlockPos.ZERO.relative(edge)) != part.material) rectEdges |= 1 << edge.ordinal();
                    }
                    patches.add(new Patch(part.slot, face, polygon, rectEdges, exactCull, data));
                }
            }
        }
        return List.copyOf(patches);
    }

    /**
     * Builds one part per storage slot that has surfaces; slots with no surfaces for this state
     * are dropped.
     */
    private static List<Part> parts(BlockState state, IMultiStateCopycatBlockEntity be) {
        MaterialItemStorage storage = be.getMaterialItemStorage();
        var result = new ArrayList<Part>();
        for (String slot : storage.getAllProperties()) {
            MaterialItemStorage.MaterialItem item = storage.getMaterialItem(slot);
            List<CopyFoxSurface> faces = CopyFoxSurface.of(state, slot);
            if (!faces.isEmpty()) result.add(new Part(slot, item.material(), item.enableCT(), faces));
        }
        return result;
    }

    /**
     * Covers casings, connected glass and the copycat block, slab, layer and beam types, whose
     * geometry externalParts rebuilds.
     */
    static boolean external(BlockState s) {
        return s.getBlock() instanceof CasingBlock || s.getBlock() instanceof ConnectedGlassBlock || s.getBlock() instanceof CopycatBlockBlock || s.getBlock() instanceof CopycatSlabBlock || s.getBlock() instanceof CopycatLayerBlock || s.getBlock() instanceof CopycatBeamBlock;
    }

    /**
     * A neighbour is known when its parts can be rebuilt, either through CopyFoxSurface or as an
     * external block.
     */
    private static boolean known(BlockState s) {
        return CopyFoxSurface.supports(s) || external(s);
    }

    /**
     * Box-shaped blocks get corner sampling, cover cuts, edge masks and internal contacts.
     */
    private static boolean rectangular(BlockState s) {
        return s.getBlock() instanceof CopyFoxBoxParts || external(s);
    }

    /**
     * Slabs yield one part per existing half: the key "top" maps to TOP and any other key to
     * BOTTOM, and the shape comes from that half's state. Casings and glass use their own state as
     * the material, with connected textures always enabled. Anything else returns an empty list
     * and contributes no faces.
     */
    static List<Part> externalParts(BlockAndTintGetter world, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof CopycatSlabBlock slab && world.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be) {
            var parts = new ArrayList<Part>();
            for (String key : slab.storageProperties()) {
                if (!slab.partExists(state, key)) continue;
                MaterialItemStorage.MaterialItem item = be.getMaterialItemStorage().getMaterialItem(key);
                BlockState half = state.setValue(CopycatSlabBlock.SLAB_TYPE, key.equals("top") ? SlabType.TOP : SlabType.BOTTOM);
                parts.add(new Part(key, item.material(), item.enableCT(), CopyFoxSurface.box(half.getShape(world, pos).bounds())));
            }
            return parts;
        }
        if (state.getBlock() instanceof CopycatBeamBlock || state.getBlock() instanceof CopycatLayerBlock) if (world.getBlockEntity(pos) instanceof ICopycatBlockEntity copycat) return List.of(new Part("material", copycat.getMaterial(), copycat.isCTEnabled(), CopyFoxSurface.box(state.getShape(world, pos).bounds())));
        if (state.getBlock() instanceof CopycatBlockBlock) if (world.getBlockEntity(pos) instanceof ICopycatBlockEntity copycat) return List.of(new Part("material", copycat.getMaterial(), copycat.isCTEnabled(), UNIT));
        if (state.getBlock() instanceof CasingBlock || state.getBlock() instanceof ConnectedGlassBlock) return List.of(new Part("", state, true, UNIT));
        return List.of();
    }

    /**
     * The lookup is memoised per offset in the shared cache; a supported block without a
     * multi-state block entity falls through to externalParts.
     */
    private static List<Part> neighbors(BlockAndTintGetter world, BlockPos pos, BlockPos offset, Map<BlockPos, List<Part>> cache) {
        return cache.computeIfAbsent(offset, k -> {
            BlockPos p = pos.offset(k);
            BlockState state = world.getBlockState(p);
            if (CopyFoxSurface.supports(state)) if (world.getBlockEntity(p) instanceof IMultiStateCopycatBlockEntity be) return parts(state, be);
            return externalParts(world, p, state);
        });
    }

    /**
     * Fills the four diagonal offsets by sampling just past each face corner, diagonally outward
     * and slightly behind the face. Each offset gets the material of an enabled neighbour part
     * with a parallel face covering the sample, or air if none covers it.
     */
    private static void addCorners(
            CopyFoxSurface face,
            BlockAndTintGetter world,
            BlockPos pos,
            Map<BlockPos, List<Part>> cache,
            Map<BlockPos, BlockState> overrides
    ) {
        // h and v are the face's two in-plane axes: X gives Z and Y, Y gives X and Z, Z gives X
        // and Y.
        Direction.Axis h, v, axis = face.textureFace().getAxis();
        h = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        v = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
        for (int sh : new int[]{-1, 1})
            for (int sv : new int[]{-1, 1}) {
                Direction dh = Direction.fromAxisAndDirection(h, sh > 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
                Direction dv = Direction.fromAxisAndDirection(v, sv > 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
                // Expects the face to have a vertex at each pair of its extents; orElseThrow fails
                // otherwise.
                Vec3 corner = face.points().stream().filter(p -> p.get(h) == face.extent(dh) && p.get(v) == face.extent(dv)).findFirst().orElseThrow();
                // Example for a top face at y=1 spanning x 0..0.5: the EAST and SOUTH corner
                // (0.5,1,1) samples (0.5001,0.9999,1.0001), giving cell (0,0,1), key (1,0,1) and
                // local point (0.5001,1,0.0001).
                Vec3 sample = corner.add(CopyFoxSurface.vector(dh).add(CopyFoxSurface.vector(dv)).scale(.0001));
                BlockPos cell = BlockPos.containing(sample.add(face.normal().scale(-.0001)));
                BlockPos key = BlockPos.ZERO.relative(dh).relative(dv);
                // For an unknown cell the key is left untouched, so the CT lookup reads the real
                // world there.
                if (!known(world.getBlockState(pos.offset(cell)))) continue;
                Vec3 local = sample.subtract(Vec3.atLowerCornerOf(cell));
                BlockState appearance = Blocks.AIR.defaultBlockState();
                for (Part other : neighbors(world, pos, cell, cache))
                    if (other.enabled && other.faces.stream().anyMatch(f -> f.normal().dot(face.normal()) > .9999999 && f.contains(local))) {
                        appearance = other.material;
                        break;
                    }
                overrides.put(key, appearance);
            }
    }

    @Override
    protected List<CopycatRenderContextNeoForge.CopycatBakedQuad> getQuads(BlockState state, RandomSource rand, ModelData data, RenderType type) {
        // Without patches, the block takes the unmodified parent path.
        List<Patch> patches = data.get(PATCHES);
        if (patches == null) return super.getQuads(state, rand, data, type);
        List<CopycatRenderContextNeoForge.CopycatBakedQuad> result = new ArrayList<>();
        Set<String> replaced = new HashSet<>();
        var bySlot = new LinkedHashMap<String, List<Patch>>();
        for (Patch patch : patches) bySlot.computeIfAbsent(patch.slot, k -> new ArrayList<>()).add(patch);
        for (Map.Entry<String, BlockState> material : getMaterials(data).entrySet())
            if (materialModel(material.getValue()) instanceof CTModel) bySlot.computeIfAbsent(material.getKey(), k -> new ArrayList<>());
        for (var entry : bySlot.entrySet()) {
            String slot = entry.getKey();
            BlockState material = getMaterials(data).get(slot);
            if (material == null) continue;
            BakedModel model = materialModel(material);
            ModelData wrapped = getWrappedData(data).get(slot);
            // A null type means every render type. Slots with any unculled quads cannot be rebuilt
            // from face quads and are left to the parent.
            if (type != null && !model.getRenderTypes(material, rand, wrapped).contains(type) ||
                    !model.getQuads(material, null, rand, wrapped, type).isEmpty()) continue;
            List<CopycatRenderContextNeoForge.CopycatBakedQuad> baked = bake(entry.getValue(), slot, material, model, rand, data, type);
            if (baked == null) continue;
            replaced.add(slot);
            result.addAll(baked);
        }
        // Parent quads are filtered by their slot property, and the parent call is skipped
        // entirely when every slot was replaced.
        if (!replaced.containsAll(getMaterials(data).keySet()))
            for (CopycatRenderContextNeoForge.CopycatBakedQuad quad : super.getQuads(state, rand, data, type))
                if (!replaced.contains(quad.property)) result.add(quad);
        return result;
    }

    // Returns null when the material's face is not a single full-block quad, so the default rendering is used
    static List<CopycatRenderContextNeoForge.CopycatBakedQuad> bake(List<Patch> patches, String slot, BlockState material, BakedModel model, RandomSource rand, ModelData data, RenderType type) {
        List<CopycatRenderContextNeoForge.CopycatBakedQuad> result = new ArrayList<>();
        for (Patch patch : patches) {
            Direction side = patch.face.textureFace();
            double boundary = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
            OcclusionData hidden = getOcclusion(data).get(slot);
            // Without exact culling, a patch lying entirely in the boundary plane is dropped when
            // the parent's occlusion data marks that side occluded.
            if (!patch.exactCull && hidden != null && hidden.isOccluded(side) && patch.face.points().stream().allMatch(p -> Math.abs(p.get(side.getAxis()) - boundary) < CopyFoxSurface.EPS)) continue;
            List<BakedQuad> quads = model.getQuads(material, side, rand, patch.materialData, type);
            // A single unusable face aborts the whole slot, not just this patch.
            if (quads.size() != 1) return null;
            BakedQuad template = quads.getFirst();
            Direction.Axis h, v, axis = side.getAxis();
            h = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            v = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
            int[] source = template.getVertices();
            float[] u = new float[4], texV = new float[4];
            int corners = 0;
            // Each template vertex must lie in the boundary plane at integer in-plane coordinates.
            // Its corner index is x>0.5 giving 1 plus y>0.5 giving 2, so (1,0) is 1, (0,1) is 2
            // and (1,1) is 3, and its UV is stored under that index.
            for (int i = 0; i < 4; i++) {
                Vec3 p = BakedQuadHelper.getXYZ(source, i);
                if (Math.abs(p.get(axis) - boundary) > CopyFoxSurface.EPS) return null;
                double x = p.get(h), y = p.get(v);
                if (Math.abs(x - Math.rint(x)) > CopyFoxSurface.EPS || Math.abs(y - Math.rint(y)) > CopyFoxSurface.EPS) return null;
                int corner = (x > .5 ? 1 : 0) + (y > .5 ? 2 : 0);
                corners |= 1 << corner;
                u[corner] = BakedQuadHelper.getU(source, i);
                texV[corner] = BakedQuadHelper.getV(source, i);
            }
            // A mask of 15 means all four corners appeared exactly once.
            if (corners != 15) return null;
            List<List<Vec3>> polygons = List.of(patch.polygon);
            if (patch.rectEdges >= 0) {
                List<CopyFoxSurface.Contact> uvCuts = new ArrayList<>();
                for (Direction.Axis uvAxis : List.of(h, v)) {
                    Direction positive = Direction.fromAxisAndDirection(uvAxis, Direction.AxisDirection.POSITIVE);
                    double lo = patch.face.extent(positive.getOpposite()), hiBound = patch.face.extent(positive);
                    // An inset face with an unconnected edge on that side is cut at its midpoint;
                    // a face spanning x 0.25..0.75 with the WEST bit set is cut at 0.5.
                    if ((lo > 0 && (patch.rectEdges & 1 << positive.getOpposite().ordinal()) != 0) || (hiBound < 1 && (patch.rectEdges & 1 << positive.ordinal()) != 0)) {
                        double mid = (lo + hiBound) * .5;
                        uvCuts.add(new CopyFoxSurface.Contact(positive, uvAxis, mid, mid));
                    }
                }
                if (!uvCuts.isEmpty()) polygons = patch.face.split(patch.polygon, uvCuts);
            }
            for (List<Vec3> poly : polygons) {
                Vec3 sample = poly.stream().reduce(Vec3.ZERO, Vec3::add).scale(1d / poly.size());
                // Fans the polygon into quads that share vertex 0, repeating the last vertex to
                // form a triangle. A pentagon gives (0,1,2,3) then (0,3,4,4); a triangle gives
                // (0,1,2,2).
                for (int index = 1; index < poly.size() - 1; index = Math.min(index + 2, poly.size() - 1)) {
                    List<Vec3> vertices = List.of(poly.getFirst(), poly.get(index), poly.get(index + 1), poly.get(Math.min(index + 2, poly.size() - 1)));
                    // Cloning keeps the template's vertex data; only position and UV are
                    // overwritten below.
                    int[] output = source.clone();
                    for (int i = 0; i < 4; i++) {
                        Vec3 p = vertices.get(i);
                        double x = fraction(p, patch.face, h, patch.rectEdges, sample), y = fraction(p, patch.face, v, patch.rectEdges, sample);
                        BakedQuadHelper.setXYZ(output, i, p);
                        BakedQuadHelper.setU(output, i, interpolate(u, x, y));
                        BakedQuadHelper.setV(output, i, interpolate(texV, x, y));
                    }
                    Vec3 n = patch.face.normal();
                    // Lighting and the vertex normals use the axis direction nearest the face
                    // normal.
                    Direction lightFace = Direction.getNearest(n.x, n.y, n.z);
                    ClientHooks.fillNormal(output, lightFace);
                    // The slot is stored on the quad so getQuads can drop the parent's quads for
                    // replaced slots.
                    result.add(new CopycatRenderContextNeoForge.CopycatBakedQuad(output, template.getTintIndex(), lightFace, template.getSprite(), template.isShade(), null, slot));
                }
            }
        }
        return result;
    }

    private static double fraction(Vec3 p, CopyFoxSurface face, Direction.Axis axis, int rectEdges, Vec3 sample) {
        // Cap faces use the raw block coordinate as the texture fraction.
        if (face.cap()) return p.get(axis);
        double min = 1;
        double max = 0;
        for (Vec3 corner : face.points()) {
            min = Math.min(min, corner.get(axis));
            max = Math.max(max, corner.get(axis));
        }
        if (rectEdges >= 0) {
            // For boxes, the half of the face nearer an unconnected edge is shifted to touch the
            // block border. With x 0.25..0.75, WEST set and a lower-half sample, 0.25 maps to 0
            // and 0.5 to 0.25.
            boolean upper = sample.get(axis) > (max + min) * .5;
            Direction edge = Direction.fromAxisAndDirection(axis, upper ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
            double offset = (rectEdges & 1 << edge.ordinal()) == 0 ? 0 : (upper ? 1 - max : -min);
            return p.get(axis) + offset;
        }
        // Non-box faces are stretched so that their extent spans the whole texture.
        return (p.get(axis) - min) / (max - min);
    }

    private static float interpolate(float[] values, double x, double y) {
        // Bilinear blend over bake's corner order; x=0.5 and y=0 give the mean of values[0] and
        // values[1].
        return (float) ((1 - y) * (values[0] * (1 - x) + values[1] * x) + y * (values[2] * (1 - x) + values[3] * x));
    }

    /**
     * One material region: its storage slot, material, connected-texture flag and surfaces in
     * block-local coordinates.
     */
    record Part(String slot, BlockState material, boolean enabled, List<CopyFoxSurface> faces) {
    }

    /**
     * One renderable polygon of a face; rectEdges is -1 for non-box shapes, and materialData feeds
     * the material model's quad lookup.
     */
    record Patch(String slot, CopyFoxSurface face, List<Vec3> polygon, int rectEdges, boolean exactCull, ModelData materialData) {
    }

    /**
     * Records that, inside this contact region, the neighbour at offset shows the given material.
     */
    private record Match(CopyFoxSurface.Contact contact, BlockPos offset, BlockState material) {
    }
}
