// Stand-in for Forge's EntityViewRenderEvent: posted while the camera view is set up, for its fog
// colour and fog distance.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityViewRenderEvent extends Event {
    private final GameRenderer renderer;
    private final ActiveRenderInfo info;
    private final double renderPartialTicks;

    public EntityViewRenderEvent(GameRenderer renderer, ActiveRenderInfo info, double renderPartialTicks) {
        this.renderer = renderer;
        this.info = info;
        this.renderPartialTicks = renderPartialTicks;
    }

    public GameRenderer getRenderer() {
        return renderer;
    }

    public ActiveRenderInfo getInfo() {
        return info;
    }

    public double getRenderPartialTicks() {
        return renderPartialTicks;
    }

    public static class FogColors extends EntityViewRenderEvent {
        private float red;
        private float green;
        private float blue;

        public FogColors(ActiveRenderInfo info, float partialTicks, float red, float green, float blue) {
            // getRenderer() is null for this event in this stub; Forge fills it with the client's
            // game renderer.
            super(null, info, partialTicks);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }

    public static class RenderFogEvent extends EntityViewRenderEvent {
        private final FogRenderer.FogType type;
        private final float farPlaneDistance;

        public RenderFogEvent(FogRenderer.FogType type, ActiveRenderInfo info, float partialTicks, float distance) {
            // As with FogColors, the renderer is null here, unlike Forge.
            super(null, info, partialTicks);
            this.type = type;
            this.farPlaneDistance = distance;
        }

        public FogRenderer.FogType getType() {
            return type;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }
    }
}
