/*
 * Pure arithmetic for the atmosphere. Depth is 0 within 6000 blocks of the centre on both axes and
 * rises linearly to 1 at 10000 blocks. The helpers turn a depth into blend weights, fog distances
 * and tinted colours, clamping every depth they receive to [0, 1].
 */
package ru.talrara.client.world;

public final class ChaosAtmosphereRules {
   public static final double CENTER_X = 3602.5D;
   public static final double CENTER_Z = 721.5D;
   public static final double CHAOS_BORDER = 6000.0D;
   public static final double FAR_CHAOS = 10000.0D;
   public static final double FOG_START_DEPTH = 0.62D;
   public static final double FAR_FOG_START = 32.0D;
   public static final double FAR_FOG_END = 128.0D;

   private ChaosAtmosphereRules() {
   }

   /**
    * Uses the Chebyshev distance (the larger of the two axis offsets), so the border is a square.
    * For example, x = 11602.5 at the centre's z gives 8000, for which depth returns 0.5.
    */
   public static double squareDistance(double x, double z) {
      return Math.max(Math.abs(x - CENTER_X), Math.abs(z - CENTER_Z));
   }

   public static double depth(double x, double z) {
      return clamp01((squareDistance(x, z) - CHAOS_BORDER) / (FAR_CHAOS - CHAOS_BORDER));
   }

   /**
    * Capped at 0.9, so the original colour always keeps a tenth of its weight. At depth 0.5 the
    * smoothstep gives 0.5, so the blend is 0.45.
    */
   public static double skyBlend(double depth) {
      return 0.9D * smoothStep(clamp01(depth));
   }

   /**
    * Returns zero up to depth 0.62 and 1 at depth 1. Depth 0.81 maps to 0.5 before smoothing and
    * stays 0.5 after it.
    */
   public static double fogProgress(double depth) {
      return smoothStep(clamp01((depth - FOG_START_DEPTH) / (1.0D - FOG_START_DEPTH)));
   }

   public static double fogDensity(double depth) {
      double fog = fogProgress(depth);
      return fog <= 0.0D ? 0.0D : 0.003D + 0.015D * fog;
   }

   public static double fogStart(double vanillaFarPlane, double depth) {
      // A non-finite far plane falls back to 128, and any value is raised to at least 1.
      double far = Math.max(1.0D, finite(vanillaFarPlane, FAR_FOG_END));
      double vanillaStart = far * 0.75D;
      double targetEnd = Math.min(far, FAR_FOG_END);
      double targetStart = Math.min(targetEnd * 0.25D, FAR_FOG_START);
      return lerp(vanillaStart, targetStart, fogProgress(depth));
   }

   public static double fogEnd(double vanillaFarPlane, double depth) {
      double far = Math.max(1.0D, finite(vanillaFarPlane, FAR_FOG_END));
      return lerp(far, Math.min(far, FAR_FOG_END), fogProgress(depth));
   }

   public static float tint(float original, double target, double blend) {
      double amount = clamp01(blend);
      return (float) Math.max(0.0D, Math.min(1.0D, original + (target - original) * amount));
   }

   public static double targetRed(double depth) {
      return 0.42D - 0.19999999999999998D * clamp01(depth);
   }

   /**
    * Unpacks the low 24 bits as RGB, blends each channel toward the fog targets and repacks the
    * result. For example, white 0xFFFFFF at depth 1 becomes red 76, green 27 and blue 28. Any bits
    * above the low 24 in the input are dropped.
    */
   public static int tintSkyColor(int original, double depth) {
      double safeDepth = clamp01(depth);
      double blend = skyBlend(safeDepth);
      double originalRed = ((original >> 16) & 255) / 255.0D;
      double originalGreen = ((original >> 8) & 255) / 255.0D;
      double originalBlue = (original & 255) / 255.0D;
      int red = channel(originalRed + (targetRed(safeDepth) - originalRed) * blend);
      int green = channel(originalGreen + ((0.035D - 0.027000000000000003D * safeDepth) - originalGreen) * blend);
      int blue = channel(originalBlue + ((0.045D - 0.033D * safeDepth) - originalBlue) * blend);
      return (red << 16) | (green << 8) | blue;
   }

   private static int channel(double value) {
      return Math.max(0, Math.min(255, (int) Math.round(clamp01(value) * 255.0D)));
   }

   /**
    * Computes 3t² - 2t³, which has zero slope at both ends.
    */
   private static double smoothStep(double value) {
      double safe = clamp01(value);
      return safe * safe * (3.0D - 2.0D * safe);
   }

   private static double lerp(double start, double end, double amount) {
      return start + (end - start) * clamp01(amount);
   }

   private static double finite(double value, double fallback) {
      return Double.isFinite(value) ? value : fallback;
   }

   private static double clamp01(double value) {
      return Math.max(0.0D, Math.min(1.0D, value));
   }
}
