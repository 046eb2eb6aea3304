package com.jalberen.cosmetics.client;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

// APNG → frames + durations, from the chunk structure alone — no image decoder
// (u32 by hand).
//
// Each frame becomes a complete standalone PNG (IHDR + IDAT + IEND), so a frame
// loads like any still image. All decoding happens once, at load; only the
// frame index math runs per frame.
//
// Deliberately narrow: 8-bit RGB/RGBA, non-interlaced only, and every frame
// must cover the full image at the origin with blend op SOURCE; anything else
// is refused. Frame count and total frame storage are capped here.
final class ApngCape {

	/**
	 * Built once per cape; pngs and ends are indexed by frame number.
	 */
	final static class Frames {
		final byte[][] pngs;
		// Playback END offsets (cumulative durations), monotonic — the
		// lookup is a binary search on the frame clock.
		final int[] ends;
		final int total;

		Frames(byte[][] pngs, int[] delays) {
			this.pngs = pngs;
			this.ends = new int[delays.length];
			int t = 0;
			for (int i = 0; i < delays.length; i++) {
				t += delays[i];
				ends[i] = t;
			}
			total = t;
		}

		int frameAt(long millis) {
			// floorMod keeps t in [0, total) for negative clocks too; total is positive, as every
			// delay is at least 20 ms.
			int t = (int) Math.floorMod(millis, (long) total);
			// First frame whose end is past t; t < total guarantees a hit.
			int lo = 0;
			int hi = ends.length - 1;
			while (lo < hi) {
				// Unsigned shift keeps the midpoint non-negative even when lo + hi overflows.
				int m = (lo + hi) >>> 1;
				if (t < ends[m]) {
					hi = m;
				} else {
					lo = m + 1;
				}
			}
			return lo;
		}
	}

	private static final byte[] SIG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
	/**
	 * Tenth frames, e.g. ends {100,250,300}: t = 260 gives frame 2 and t = 100 gives frame 1.
	 */
	private static final int MAX_FRAMES = 120;
	// Ceiling on total frame storage (decoded-equivalent, width*height*4 per
	// frame), independent of PNG compressibility. A 256×512 RGBA cape is
	// 512KB/frame; 120 frames = 60MB, refused.
	private static final long MAX_PIXEL_BYTES = 48L << 20;

	private ApngCape() {
	}

	private static int u32(byte[] b, int o) {
		return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
	}

	private static int u16(byte[] b, int o) {
		return ((b[o] & 0xFF) << 8) | (b[o + 1] & 0xFF);
	}

	private static boolean is(byte[] b, int o, String type) {
		return b[o] == type.charAt(0) && b[o + 1] == type.charAt(1) && b[o + 2] == type.charAt(2) && b[o + 3] == type.charAt(3);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] src, int start, int end) {
		int len = end - start;
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		// ByteArrayOutputStream.write(int) keeps only the low byte, so these four writes give the
		// length big-endian.
		out.write(len >>> 24);
		out.write(len >>> 16);
		out.write(len >>> 8);
		out.write(len);
		out.write(t, 0, 4);
		if (len > 0) {
			out.write(src, start, len);
		}
		CRC32 crc = new CRC32();
		crc.update(t);
		if (len > 0) {
			crc.update(src, start, len);
		}
		long c = crc.getValue();
		out.write((int) (c >>> 24));
		out.write((int) (c >>> 16));
		out.write((int) (c >>> 8));
		out.write((int) c);
	}

	// Returns null when the PNG is not animated, unsupported or malformed.
	static Frames decode(byte[] b) {
		try {
			return parse(b);
		} catch (RuntimeException e) {
			return null; // malformed APNG data
		}
	}

	private static Frames parse(byte[] b) {
		// 33 bytes is the signature (8) plus a full IHDR chunk (25), the least a PNG can hold.
		if (b == null || b.length < 33) {
			return null;
		}
		for (int i = 0; i < 8; i++) {
			if (b[i] != SIG[i]) {
				return null;
			}
		}
		List<int[]> chunks = new ArrayList<>(); // {typeIdx, dataStart, dataEnd}
		int o = 8;
		while (o + 12 <= b.length) {
			int len = u32(b, o);
			int start = o + 8;
			// len < 0 catches lengths of 2^31 and above read as unsigned; the + 4 is the CRC after
			// the data.
			if (len < 0 || start + len + 4 > b.length) {
				return null;
			}
			chunks.add(new int[]{o + 4, start, start + len});
			boolean end = is(b, o + 4, "IEND");
			o = start + len + 4;
			if (end) {
				break;
			}
		}
		// IHDR must be the first chunk and exactly 13 bytes; it is copied verbatim into every
		// frame.
		if (chunks.isEmpty() || !is(b, chunks.get(0)[0], "IHDR") || chunks.get(0)[2] - chunks.get(0)[1] != 13) {
			return null;
		}
		int ih = chunks.get(0)[1];
		int width = u32(b, ih);
		int height = u32(b, ih + 4);
		// 8-bit RGB or RGBA only, no interlacing.
		if (b[ih + 8] != 8 || (b[ih + 9] != 2 && b[ih + 9] != 6) || b[ih + 12] != 0) {
			return null;
		}
		int[] act = null;
		// The last acTL found wins.
		for (int[] c : chunks) {
			if (is(b, c[0], "acTL")) {
				act = c;
			}
		}
		if (act == null || act[2] - act[1] != 8) {
			return null; // a still PNG (or stray acTL)
		}
		int count = u32(b, act[1]);
		if (count < 2 || count > MAX_FRAMES) {
			return null;
		}
		// Done in long so width*height*4*count cannot overflow before the comparison.
		if ((long) width * height * 4 * count > MAX_PIXEL_BYTES) {
			return null;
		}

		List<Integer> delays = new ArrayList<>();
		List<ByteArrayOutputStream> data = new ArrayList<>(); // per-frame IDAT
		ByteArrayOutputStream current = null;
		int seq = 0;
		for (int[] c : chunks) {
			int s = c[1];
			if (is(b, c[0], "fcTL")) {
				// fcTL and fdAT share one sequence counter, which must run 0,1,2,... with no gaps.
				if (c[2] - s != 26 || u32(b, s) != seq++) {
					return null;
				}
				// Only full-size frames at the origin with blend op SOURCE.
				if (u32(b, s + 4) != width || u32(b, s + 8) != height || u32(b, s + 12) != 0 || u32(b, s + 16) != 0 || b[s + 25] != 0) {
					return null;
				}
				int den = u16(b, s + 22);
				if (den == 0) {
					// A zero denominator means hundredths of a second, per the APNG format.
					den = 100;
				}
				int ms = Math.round(u16(b, s + 20) * 1000f / den);
				// Delays of 10 ms or less play as 100 ms; the rest are held to at least 20 ms.
				delays.add(ms <= 10 ? 100 : Math.max(20, ms));
				current = new ByteArrayOutputStream();
				data.add(current);
			} else if (is(b, c[0], "IDAT")) {
				if (data.isEmpty()) {
					return null; // image data with no frame control: malformed
				}
				// IDAT belongs to frame 1 only when an fcTL came before it; IDATs after further
				// fcTLs are ignored.
				if (data.size() == 1) { // frame 1 rides inside the IDAT
					current.write(b, s, c[2] - s);
				}
			} else if (is(b, c[0], "fdAT")) {
				// fdAT data starts with its 4-byte sequence number, stripped before it is kept as
				// frame data.
				if (current == null || data.size() < 2 || c[2] - s < 5 || u32(b, s) != seq++) {
					return null;
				}
				current.write(b, s + 4, c[2] - s - 4);
			}
		}
		if (data.size() != count) {
			return null;
		}

		byte[][] pngs = new byte[count][];
		int[] ms = new int[count];
		for (int i = 0; i < count; i++) {
			byte[] idat = data.get(i).toByteArray();
			if (idat.length == 0) {
				return null;
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream(idat.length + 64);
			png.write(SIG, 0, 8);
			chunk(png, "IHDR", b, ih, ih + 13);
			chunk(png, "IDAT", idat, 0, idat.length);
			// The empty IEND reuses idat only as a source; no bytes are read from it.
			chunk(png, "IEND", idat, 0, 0);
			pngs[i] = png.toByteArray();
			ms[i] = delays.get(i);
		}
		return new Frames(pngs, ms);
	}
}
