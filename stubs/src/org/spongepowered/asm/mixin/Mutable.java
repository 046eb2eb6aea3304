package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for Mixin's @Mutable: a shadowed final field that the mixin assigns. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface Mutable {
}
