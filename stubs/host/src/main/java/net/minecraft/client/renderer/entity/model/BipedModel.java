// Stand-in for Minecraft's BipedModel: the humanoid model whose parts armour models replace.
package net.minecraft.client.renderer.entity.model;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.model.ModelRenderer;
import net.minecraft.entity.LivingEntity;

public class BipedModel<T extends LivingEntity> extends EntityModel<T> {
    public ModelRenderer field_78116_c;
    public ModelRenderer field_178720_f;
    public ModelRenderer field_78115_e;
    public ModelRenderer field_178723_h;
    public ModelRenderer field_178724_i;
    public ModelRenderer field_178721_j;
    public ModelRenderer field_178722_k;
    public boolean field_228270_o_;

    public BipedModel(float modelSize) {
        field_78116_c = part(0, 0, -4, -8, -4, 8, 8, 8, modelSize, 0);
        field_178720_f = part(32, 0, -4, -8, -4, 8, 8, 8, modelSize + 0.5F, 0);
        field_78115_e = part(16, 16, -4, 0, -2, 8, 12, 4, modelSize, 0);
        // Arm and leg pivots get no height here; Minecraft places arms at height 2 and legs at
        // height 12, and mirrors the left limbs' texture.
        field_178723_h = part(40, 16, -3, -2, -2, 4, 12, 4, modelSize, -5);
        field_178724_i = part(40, 16, -1, -2, -2, 4, 12, 4, modelSize, 5);
        field_178721_j = part(0, 16, -2, 0, -2, 4, 12, 4, modelSize, -1.9F);
        field_178722_k = part(0, 16, -2, 0, -2, 4, 12, 4, modelSize, 1.9F);
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, float w, float h, float d, float delta, float pivotX) {
        ModelRenderer part = new ModelRenderer(this);
        part.func_78784_a(u, v).func_228303_a_(x, y, z, w, h, d, delta, false);
        part.func_78793_a(pivotX, 0, 0);
        return part;
    }

    /**
     * Empty, so the model is never posed; Minecraft turns the head to the view angles and swings
     * the arms and legs.
     */
    @Override
    public void func_225597_a_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void func_225598_a_(MatrixStack matrixStack, IVertexBuilder buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        for (ModelRenderer part : new ModelRenderer[]{field_78116_c, field_78115_e, field_178723_h, field_178724_i, field_178721_j, field_178722_k, field_178720_f}) {
            part.func_228309_a_(matrixStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
