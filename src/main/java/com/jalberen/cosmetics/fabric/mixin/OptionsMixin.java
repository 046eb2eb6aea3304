/*
 * Adds PetKeys.OPEN to the target's field_1839 array at the head of load, so the key is already in
 * the array when load runs.
 */
package com.jalberen.cosmetics.fabric.mixin;

import com.jalberen.cosmetics.client.PetKeys;

import java.util.Arrays;

import net.minecraft.class_304;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_315.class)
public abstract class OptionsMixin {
    @Shadow @Final @Mutable public class_304[] field_1839;

    @Inject(method = "load", at = @At("HEAD"))
    private void jalberen$addKeys(CallbackInfo ci) {
        // The identity check makes repeated load calls add nothing more.
        for (class_304 k : field_1839) if (k == PetKeys.OPEN) return;
        // The copy is one slot longer and keeps the existing order, so 40 entries become 41 with
        // the new key last.
        class_304[] next = Arrays.copyOf(field_1839, field_1839.length + 1);
        next[next.length - 1] = PetKeys.OPEN;
        field_1839 = next;
    }
}
