// Stand-in for Mojang's MatrixStack: the pose stack draw calls pass along; nothing is drawn here.
package com.mojang.blaze3d.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.math.vector.Quaternion;

/**
 * Unlike Mojang's, func_227860_a_ adds new matrices rather than copies of the top entry, and the
 * three transform methods leave every matrix unchanged.
 */
public class MatrixStack {
    private final Deque<Entry> stack = new ArrayDeque<>();

    public MatrixStack() {
        stack.add(new Entry(new Matrix4f(), new Matrix3f()));
    }

    public void func_227860_a_() {
        stack.addLast(new Entry(new Matrix4f(), new Matrix3f()));
    }

    public void func_227865_b_() {
        stack.removeLast();
    }

    public Entry func_227866_c_() {
        return stack.getLast();
    }

    public boolean func_227867_d_() {
        return stack.size() == 1;
    }

    public void func_227861_a_(double x, double y, double z) {
    }

    public void func_227862_a_(float x, float y, float z) {
    }

    public void func_227863_a_(Quaternion rotation) {
    }

    public static final class Entry {
        private final Matrix4f matrix;
        private final Matrix3f normal;

        Entry(Matrix4f matrix, Matrix3f normal) {
            this.matrix = matrix;
            this.normal = normal;
        }

        public Matrix4f func_227870_a_() {
            return matrix;
        }

        public Matrix3f func_227872_b_() {
            return normal;
        }
    }
}
