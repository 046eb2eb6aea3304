package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for Mixin's @Mixin: the target classes a mixin class applies to. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Mixin {
    // No default here, unlike Mixin's value() default {}.
    Class<?>[] value();
}
