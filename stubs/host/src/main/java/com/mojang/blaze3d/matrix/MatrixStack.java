// Stand-in for Mojang's MatrixStack: the pose stack draw calls pass along; nothing is drawn here.
package com.mojang.blaze3d.matrix;

public class MatrixStack {
}
