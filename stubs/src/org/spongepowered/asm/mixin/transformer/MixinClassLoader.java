/*
 * Reads the JSON mixin configs up front and keeps a map from each target to its mixins' class
 * files. It then defines classes under a few package prefixes itself, from the parent's resources,
 * and delegates all other classes to the parent. A target class is rewritten before it is defined:
 * its mixins' interfaces, fields and methods are merged in, and a CallbackInfo call is spliced
 * into each method that an @Inject names. A request for a mixin class itself throws
 * ClassNotFoundException.
 */
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Stand-in for Mixin's transformer: a child-first class loader that weaves configured mixins into their targets as they load. */
public class MixinClassLoader extends ClassLoader {
    private static final String[] CHILD_FIRST = {"net.minecraft.", "com.jalberen.", "net.minecraftforge.", "net.fabricmc.", "com.mojang."};
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;", SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;",
            MUTABLE = "Lorg/spongepowered/asm/mixin/Mutable;", UNIQUE = "Lorg/spongepowered/asm/mixin/Unique;",
            INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;", CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    /** Target internal name to the class files of the mixins applied to it, in config order. */
    private final Map<String, List<byte[]>> mixinsByTarget = new HashMap<>();
    private final Set<String> mixinClasses = new HashSet<>();
    private final Map<String, ClassReader> hierarchy = new HashMap<>();

    public MixinClassLoader(ClassLoader parent, List<String> mixinConfigResources) {
        super(parent);
        for (String res : mixinConfigResources) readConfig(res);
    }

    private void readConfig(String res) {
        JsonObject cfg;
        try (InputStream in = getParent().getResourceAsStream(res)) {
            if (in == null) throw new IllegalStateException("mixin config " + res + " not found");
            cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("mixin config " + res + " not readable", e);
        }
        String pkg = cfg.get("package").getAsString();
        // Only the "mixins" and "client" lists are read, and client mixins are applied everywhere.
        // Real Mixin configs also have a "server" list, apply "client" mixins on the client side
        // only, and use keys such as "priority", "refmap" and "required", none of which is read
        // here.
        for (String list : new String[] {"mixins", "client"}) {
            JsonElement names = cfg.get(list);
            if (names == null) continue;
            for (JsonElement n : (JsonArray) names) {
                String name = pkg + "." + n.getAsString();
                byte[] bytes = resourceBytes(name.replace('.', '/') + ".class");
                if (bytes == null) throw new IllegalStateException("mixin " + name + " of " + res + " not found");
                ClassNode node = new ClassNode();
                new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
                AnnotationNode mixin = annotation(node.invisibleAnnotations, MIXIN);
                if (mixin == null) throw new IllegalStateException(name + " in " + res + " has no @Mixin");
                // Mixins reach a target in config order, because no priority is read to sort them
                // by as real Mixin does.
                for (Object target : (List<?>) value(mixin, "value", List.of()))
                    mixinsByTarget.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(bytes);
                mixinClasses.add(name);
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (mixinClasses.contains(name)) throw new ClassNotFoundException(name + " is a mixin class and cannot be referenced directly");
        if (!childFirst(name)) return getParent().loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String internal = name.replace('.', '/');
        byte[] bytes = childFirst(name) ? resourceBytes(internal + ".class") : null;
        if (bytes == null) throw new ClassNotFoundException(name);
        List<byte[]> mixins = mixinsByTarget.get(internal);
        if (mixins != null) bytes = weave(bytes, mixins);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean childFirst(String name) {
        for (String p : CHILD_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    private byte[] resourceBytes(String path) {
        try (InputStream in = getParent().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] weave(byte[] bytes, List<byte[]> mixins) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, ClassReader.SKIP_FRAMES);
        Set<AbstractInsnNode> added = Collections.newSetFromMap(new IdentityHashMap<>()); // code of earlier injections
        for (byte[] m : mixins) {
            ClassNode mixin = new ClassNode();
            new ClassReader(m).accept(mixin, ClassReader.SKIP_FRAMES);
            apply(target, mixin, added);
        }
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) { return commonSuperClass(a, b); }
        };
        target.accept(w);
        return w.toByteArray();
    }

    private void apply(ClassNode t, ClassNode m, Set<AbstractInsnNode> added) {
        String where = m.name + " -> " + t.name;
        for (String itf : m.interfaces) if (!t.interfaces.contains(itf)) t.interfaces.add(itf);
        for (FieldNode f : m.fields) {
            FieldNode existing = t.fields.stream().filter(x -> x.name.equals(f.name)).findFirst().orElse(null);
            if (annotation(f.invisibleAnnotations, SHADOW) != null) {
                if (existing == null) throw new IllegalStateException(where + ": shadow field " + f.name + " not found in target");
                if (annotation(f.invisibleAnnotations, MUTABLE) != null) existing.access &= ~Opcodes.ACC_FINAL;
                continue;
            }
            if (existing != null) throw new IllegalStateException(where + ": field " + f.name + " already exists in target");
            f.desc = remap(f.desc, m.name, t.name);
            f.signature = remap(f.signature, m.name, t.name);
            t.fields.add(f);
        }
        Map<String, String> renamed = new HashMap<>(); // name+desc in the mixin -> handler name in the target
        List<MethodNode> copied = new ArrayList<>();
        for (MethodNode mn : m.methods) {
            if (mn.name.equals("<init>") || mn.name.equals("<clinit>")) {
                // Real Mixin merges constructor and static-initialiser code from a mixin into its
                // target. Here only the implicit ones pass: an <init> of at most three real
                // instructions (load this, call super, return) or a <clinit> that only returns.
                // Any other throws.
                if (realInsns(mn.instructions) > (mn.name.equals("<init>") ? 3 : 1))
                    throw new IllegalStateException(where + ": initialisers in mixins are not supported by this stand-in");
                continue;
            }
            if (annotation(mn.invisibleAnnotations, SHADOW) != null || (mn.access & Opcodes.ACC_ABSTRACT) != 0) continue;
            if (annotation(mn.invisibleAnnotations, INJECT) != null) {
                String name = "handler$" + mn.name;
                for (int i = 1; hasMethod(t, name); i++) name = "handler$" + mn.name + "$" + i;
                renamed.put(mn.name + mn.desc, name);
            } else if (annotation(mn.invisibleAnnotations, UNIQUE) != null && hasMethod(t, mn.name, mn.desc)) {
                throw new IllegalStateException(where + ": unique method " + mn.name + " already exists in target");
            }
            copied.add(mn);
        }
        for (MethodNode mn : copied) {
            AnnotationNode inject = annotation(mn.invisibleAnnotations, INJECT);
            String key = mn.name + mn.desc;
            if (renamed.containsKey(key)) mn.name = renamed.get(key);
            mn.desc = remap(mn.desc, m.name, t.name);
            mn.signature = remap(mn.signature, m.name, t.name);
            remapBody(mn, m.name, t.name, renamed);
            t.methods.removeIf(x -> x.name.equals(mn.name) && x.desc.equals(mn.desc)); // implicit overwrite
            t.methods.add(mn);
            if (inject != null) inject(t, mn, inject, where, added);
        }
    }

    private void inject(ClassNode t, MethodNode handler, AnnotationNode inject, String where, Set<AbstractInsnNode> added) {
        boolean cancellable = (Boolean) value(inject, "cancellable", false);
        List<?> ats = (List<?>) value(inject, "at", List.of());
        for (Object sel : (List<?>) value(inject, "method", List.of())) {
            // Selectors match the raw method name plus an optional descriptor. No refmap is
            // consulted, so a name that real Mixin would resolve through its refmap is not found
            // here.
            String s = (String) sel, name = s.contains("(") ? s.substring(0, s.indexOf('(')) : s, desc = s.contains("(") ? s.substring(s.indexOf('(')) : null;
            int hits = 0;
            for (MethodNode tm : new ArrayList<>(t.methods)) {
                if (tm == handler || !tm.name.equals(name) || (desc != null && !tm.desc.equals(desc))) continue;
                if (Type.getReturnType(tm.desc) != Type.VOID_TYPE)
                    throw new IllegalStateException(where + ": " + name + tm.desc + " is not void; CallbackInfoReturnable is not supported by this stand-in");
                for (Object at : ats) {
                    String point = (String) value((AnnotationNode) at, "value", "");
                    List<AbstractInsnNode> returns = new ArrayList<>();
                    for (AbstractInsnNode i : tm.instructions) if (i.getOpcode() == Opcodes.RETURN && !added.contains(i)) returns.add(i);
                    switch (point) {
                        case "HEAD" -> {
                            AbstractInsnNode first = tm.instructions.getFirst();
                            while (first != null && added.contains(first)) first = first.getNext();
                            if (first == null) tm.instructions.add(callback(t, tm, handler, name, cancellable, added));
                            else tm.instructions.insertBefore(first, callback(t, tm, handler, name, cancellable, added));
                        }
                        case "TAIL" -> { if (!returns.isEmpty()) tm.instructions.insertBefore(returns.get(returns.size() - 1), callback(t, tm, handler, name, cancellable, added)); }
                        case "RETURN" -> { for (AbstractInsnNode r : returns) tm.instructions.insertBefore(r, callback(t, tm, handler, name, cancellable, added)); }
                        default -> throw new IllegalStateException(where + ": injection point " + point + " is not supported by this stand-in");
                    }
                }
                hits++;
            }
            if (hits == 0) throw new IllegalStateException(where + ": no target method " + s + " for " + handler.name);
        }
    }

    /** CallbackInfo ci = new CallbackInfo(name, cancellable); this.handler([args,] ci); if (cancellable && ci.isCancelled()) return; */
    private static InsnList callback(ClassNode t, MethodNode tm, MethodNode handler, String name, boolean cancellable, Set<AbstractInsnNode> added) {
        boolean isStatic = (tm.access & Opcodes.ACC_STATIC) != 0;
        Type[] targs = Type.getArgumentTypes(tm.desc), hargs = Type.getArgumentTypes(handler.desc);
        // Only the argument count is checked. Real Mixin also requires the handler's parameter
        // types to match the target's and can capture locals, which this stub neither checks nor
        // supports.
        if (hargs.length != 1 && hargs.length != targs.length + 1)
            throw new IllegalStateException(handler.name + handler.desc + " does not fit " + tm.name + tm.desc);
        int ci = tm.maxLocals++;
        InsnList l = new InsnList();
        l.add(new TypeInsnNode(Opcodes.NEW, CI));
        l.add(new InsnNode(Opcodes.DUP));
        l.add(new LdcInsnNode(name));
        l.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        l.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CI, "<init>", "(Ljava/lang/String;Z)V", false));
        l.add(new VarInsnNode(Opcodes.ASTORE, ci));
        if (!isStatic) l.add(new VarInsnNode(Opcodes.ALOAD, 0));
        if (hargs.length > 1) {
            int slot = isStatic ? 0 : 1;
            for (Type a : targs) { l.add(new VarInsnNode(a.getOpcode(Opcodes.ILOAD), slot)); slot += a.getSize(); }
        }
        l.add(new VarInsnNode(Opcodes.ALOAD, ci));
        boolean hStatic = (handler.access & Opcodes.ACC_STATIC) != 0, hPrivate = (handler.access & Opcodes.ACC_PRIVATE) != 0;
        int op = hStatic ? Opcodes.INVOKESTATIC : hPrivate ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        l.add(new MethodInsnNode(op, t.name, handler.name, handler.desc, (t.access & Opcodes.ACC_INTERFACE) != 0));
        if (cancellable) {
            LabelNode go = new LabelNode();
            l.add(new VarInsnNode(Opcodes.ALOAD, ci));
            l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CI, "isCancelled", "()Z", false));
            l.add(new JumpInsnNode(Opcodes.IFEQ, go));
            l.add(new InsnNode(Opcodes.RETURN));
            l.add(go);
        }
        for (AbstractInsnNode i : l) added.add(i);
        return l;
    }

    /** Re-points every reference to the mixin class inside a copied method at the target class. */
    private static void remapBody(MethodNode mn, String from, String to, Map<String, String> renamed) {
        for (AbstractInsnNode i : mn.instructions) {
            if (i instanceof FieldInsnNode f) {
                f.owner = remap(f.owner, from, to);
                f.desc = remap(f.desc, from, to);
            } else if (i instanceof MethodInsnNode mi) {
                if (mi.owner.equals(from) && renamed.containsKey(mi.name + mi.desc)) mi.name = renamed.get(mi.name + mi.desc);
                mi.owner = remap(mi.owner, from, to);
                mi.desc = remap(mi.desc, from, to);
            } else if (i instanceof TypeInsnNode ti) {
                ti.desc = remap(ti.desc, from, to);
            } else if (i instanceof MultiANewArrayInsnNode ma) {
                ma.desc = remap(ma.desc, from, to);
            } else if (i instanceof LdcInsnNode ldc) {
                ldc.cst = remapConst(ldc.cst, from, to, renamed);
            } else if (i instanceof InvokeDynamicInsnNode indy) {
                indy.desc = remap(indy.desc, from, to);
                for (int k = 0; k < indy.bsmArgs.length; k++) indy.bsmArgs[k] = remapConst(indy.bsmArgs[k], from, to, renamed);
            }
        }
        for (TryCatchBlockNode tc : mn.tryCatchBlocks) tc.type = remap(tc.type, from, to);
        if (mn.localVariables != null) for (LocalVariableNode lv : mn.localVariables) {
            lv.desc = remap(lv.desc, from, to);
            lv.signature = remap(lv.signature, from, to);
        }
    }

    private static Object remapConst(Object c, String from, String to, Map<String, String> renamed) {
        if (c instanceof Type ty) return Type.getType(remap(ty.getDescriptor(), from, to));
        if (c instanceof Handle h) {
            String name = h.getOwner().equals(from) ? renamed.getOrDefault(h.getName() + h.getDesc(), h.getName()) : h.getName();
            return new Handle(h.getTag(), remap(h.getOwner(), from, to), name, remap(h.getDesc(), from, to), h.isInterface());
        }
        return c;
    }

    /** Replaces the mixin's internal name (whole, or as an L...; descriptor) with the target's. */
    private static String remap(String s, String from, String to) {
        if (s == null) return null;
        return s.equals(from) ? to : s.replace("L" + from + ";", "L" + to + ";");
    }

    private static int realInsns(InsnList insns) {
        int n = 0;
        for (AbstractInsnNode i : insns) if (i.getOpcode() >= 0) n++;
        return n;
    }

    private static boolean hasMethod(ClassNode t, String name) {
        return t.methods.stream().anyMatch(x -> x.name.equals(name));
    }

    private static boolean hasMethod(ClassNode t, String name, String desc) {
        return t.methods.stream().anyMatch(x -> x.name.equals(name) && x.desc.equals(desc));
    }

    private static AnnotationNode annotation(List<AnnotationNode> list, String desc) {
        if (list != null) for (AnnotationNode a : list) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key, Object fallback) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return fallback;
    }

    /** Frame merging without loading anything: walks superclass chains read from class files. */
    private String commonSuperClass(String a, String b) {
        if (a.equals(b)) return a;
        ClassReader ra = classFile(a), rb = classFile(b);
        if (ra == null || rb == null || (ra.getAccess() & Opcodes.ACC_INTERFACE) != 0 || (rb.getAccess() & Opcodes.ACC_INTERFACE) != 0)
            return "java/lang/Object";
        Set<String> chain = new HashSet<>();
        for (String c = a; c != null; c = superName(c)) chain.add(c);
        for (String c = b; c != null; c = superName(c)) if (chain.contains(c)) return c;
        return "java/lang/Object";
    }

    private String superName(String internal) {
        ClassReader r = classFile(internal);
        return r == null ? null : r.getSuperName();
    }

    private ClassReader classFile(String internal) {
        if (internal.startsWith("[")) return null;
        synchronized (hierarchy) {
            if (hierarchy.containsKey(internal)) return hierarchy.get(internal);
            byte[] b = resourceBytes(internal + ".class");
            if (b == null) b = systemBytes(internal + ".class");
            ClassReader r = b == null ? null : new ClassReader(b);
            hierarchy.put(internal, r);
            return r;
        }
    }

    private static byte[] systemBytes(String path) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
