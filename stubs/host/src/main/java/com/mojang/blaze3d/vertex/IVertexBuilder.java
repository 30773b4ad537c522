// Stand-in for Mojang's IVertexBuilder: where draw calls would send their vertices.
package com.mojang.blaze3d.vertex;

public interface IVertexBuilder {
}
