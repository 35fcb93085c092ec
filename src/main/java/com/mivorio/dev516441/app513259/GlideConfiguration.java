package com.mivorio.dev516441.app513259;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a
{
	@Override
	public final void a(f_2 builder) {
		// Glide is asked to decode bitmaps as ARGB_8888, four bytes per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
