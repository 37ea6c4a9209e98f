/*
 * Client overlay that shows one icon button per visible adjustment action in centered rows, with
 * the target block's name above and control hints and a status message below. Each tick it
 * re-reads the action views from BlockAdjustmentClient and rebuilds the buttons only when the
 * ordered list of visible ids changes. Otherwise it refreshes each button's view, icon, label and
 * enabled state in place. Clicks cycle an action forward or backward, and closing and removal are
 * reported back to BlockAdjustmentClient.
 */
package com.brabefen.copyfoxies.foundation.adjustment.client;

import com.simibubi.create.foundation.gui.widget.IconButton;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentActionView;
import com.brabefen.copyfoxies.foundation.adjustment.BlockAdjustments;
import com.brabefen.copyfoxies.foundation.adjustment.CycleDirection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class BlockAdjustmentScreen extends Screen {

    private static final int SIZE = 18;
    private static final int PITCH = 28;

    private final List<CycleButton> buttons = new ArrayList<>();
    /**
     * Ordered ids of the views the current buttons were built from; updateActions compares against
     * this to decide whether a rebuild is needed.
     */
    private List<ResourceLocation> actionIds = List.of();
    private int top;
    private int bottom;

    public BlockAdjustmentScreen() {
        super(BlockAdjustments.text("title"));
    }

    @Override
    protected void init() {
        // rebuild runs first so the buttons exist and match the views that updateActions then
        // fills in.
        rebuild();
        updateActions();
    }

    public void updateActions() {
        var views = BlockAdjustmentClient.views().stream().filter(AdjustmentActionView::visible).toList();
        // Any difference in content or order forces a rebuild, so afterwards button i always
        // stands for views.get(i) and the loop can index both lists together.
        if (!views.stream().map(AdjustmentActionView::id).toList().equals(actionIds)) {
            rebuild();
        }
        for (int i = 0; i < buttons.size(); i++) {
            var view = views.get(i);
            var button = buttons.get(i);
            button.view = view;
            // Buttons are also disabled while a request is pending, so no second cycle is sent
            // before waiting ends.
            button.active = view.enabled() && !BlockAdjustmentClient.waiting();
            button.setIcon(AdjustmentIcons.resolve(view.iconType()));
            button.setMessage(view.label().copy().append(": ").append(view.value()));
        }
    }

    private void rebuild() {
        clearWidgets();
        buttons.clear();
        var views = BlockAdjustmentClient.views().stream().filter(AdjustmentActionView::visible).toList();
        actionIds = views.stream().map(AdjustmentActionView::id).toList();

        // Columns fit the width less a 12 pixel margin each side, at least one, and rows round up:
        // width 200 gives 176 / 28 = 6 columns, and 8 views give (8 + 5) / 6 = 2 rows.
        var columns = Math.max(1, (this.width - 24) / PITCH);
        var rows = Math.max(1, (views.size() + columns - 1) / columns);
        // The grid sits at three quarters of the height unless that leaves under 38 pixels below
        // it for text, and never above 24: height 240 with 2 rows gives min(171, 146) = 146, so
        // bottom = 146 + 28 + 18 = 192.
        top = Math.max(24, Math.min(this.height * 3 / 4 - SIZE / 2, this.height - rows * PITCH - 38));
        bottom = top + (rows - 1) * PITCH + SIZE;

        for (int i = 0; i < views.size(); i++) {
            int row = i / columns;
            // Each row is centered on its own count, so with width 200 a full row of 6 starts at x
            // 21 and a last row of 2 at x 77.
            int count = Math.min(columns, views.size() - row * columns);
            int x = (this.width - ((count - 1) * PITCH + SIZE)) / 2 + i % columns * PITCH;
            var button = new CycleButton(x, top + row * PITCH, views.get(i));
            buttons.add(addRenderableWidget(button));
        }
    }

    @Override
    public void tick() {
        updateActions();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so the world stays visible behind the buttons without the usual background.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        var minecraft = this.minecraft;
        var target = BlockAdjustmentClient.target();
        if (minecraft != null && minecraft.level != null && target != null) {
            graphics.drawCenteredString(font, minecraft.level.getBlockState(target).getBlock().getName(),
                    this.width / 2, top - 16, 0xFFFFFF);
        }
        int y = bottom + 8;
        var controls = Component.translatable("copyfoxies.adjust.controls", BlockAdjustmentClient.KEY.getTranslatedKeyMessage());
        for (var line : font.split(controls, Math.max(40, this.width - 16))) {
            graphics.drawCenteredString(font, line, this.width / 2, y, 0xDDDDDD);
            y += font.lineHeight + 1;
        }
        // A pending request replaces the status message with the loading text; an empty message
        // draws nothing.
        var message = BlockAdjustmentClient.waiting() ? BlockAdjustments.text("loading") : BlockAdjustmentClient.message();
        if (!message.getString().isEmpty()) {
            graphics.drawCenteredString(font, message, this.width / 2, y + 3, 0xFFD34E);
        }
        // Only the first hovered or focused button gets a tooltip, and the feedback message is
        // added only for the action whose id matches feedbackAction.
        for (var button : buttons) {
            if (!button.isHovered() && !button.isFocused()) continue;
            var view = button.view;
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(view.label().copy().append(": ").append(view.value()));
            tooltip.add(view.description());
            if (!view.enabled()) tooltip.add(view.disabledReason());
            if (view.id().equals(BlockAdjustmentClient.feedbackAction()) && !BlockAdjustmentClient.message().getString().isEmpty()) {
                tooltip.add(BlockAdjustmentClient.message());
            }
            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
            break;
        }
    }

    @Override
    public void onClose() {
        BlockAdjustmentClient.close();
    }

    @Override
    public void removed() {
        BlockAdjustmentClient.screenRemoved();
        super.removed();
    }

    private static final class CycleButton extends IconButton {
        private AdjustmentActionView view;

        private CycleButton(int x, int y, AdjustmentActionView view) {
            super(x, y, AdjustmentIcons.resolve(view.iconType()));
            this.view = view;
            // Left click cycles forward using the id captured here; because changed ids rebuild
            // the buttons, it stays the id of the button's current view.
            withCallback(() -> BlockAdjustmentClient.cycle(view.id(), CycleDirection.NEXT));
        }

        // Right click cycles backwards
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Button 1 is the right mouse button; returning true consumes the click so the forward
            // callback in super never runs for it.
            if (button == 1 && this.active && this.visible && this.isMouseOver(mouseX, mouseY)) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                BlockAdjustmentClient.cycle(view.id(), CycleDirection.PREVIOUS);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
    }
}
