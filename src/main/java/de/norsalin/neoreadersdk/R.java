package de.norsalin.neoreadersdk;

public final class R {
	public static final class attr {
		public static final int logo_marginLeft = 0x7f010000;
		public static final int logo_marginRight = 0x7f010001;
		public static final int logo_marginTop = 0x7f010002;
		public static final int logo_marginBottom = 0x7f010003;
		public static final int logo_gravity = 0x7f010004;
		public static final int resolution = 0x7f010005;
		public static final int scaletype = 0x7f010006;
		public static final int cameratype = 0x7f010007;
		public static final int debugoverlay = 0x7f010008;
		public static final int flash = 0x7f010009;
		public static final int decoders = 0x7f01000a;
		public static final int one_dimensional = 0x7f01000b;
		public static final int datamatrix = 0x7f01000c;
		public static final int qr = 0x7f01000d;
		public static final int aztec = 0x7f01000e;
		public static final int pdf417 = 0x7f01000f;
		public static final int shortEdge = 0x7f010010;
		public static final int longEdge = 0x7f010011;
		public static final int opacity = 0x7f010012;
	}
	public static final class id {
		public static final int aspect = 0x7f0a001b;
		public static final int best_fit = 0x7f0a0016;
		public static final int bottom = 0x7f0a0011;
		public static final int center = 0x7f0a0012;
		public static final int crop = 0x7f0a001c;
		public static final int datamatrix = 0x7f0a0022;
		public static final int front = 0x7f0a0020;
		public static final int full = 0x7f0a001d;
		public static final int high = 0x7f0a0017;
		public static final int highest = 0x7f0a0018;
		public static final int left = 0x7f0a0013;
		public static final int low = 0x7f0a0019;
		public static final int medium = 0x7f0a001a;
		public static final int none = 0x7f0a001e;
		public static final int qr = 0x7f0a0025;
		public static final int right = 0x7f0a0014;
		public static final int top = 0x7f0a0015;
		public static final int back = 0x7f0a001f;
		public static final int aztec = 0x7f0a0021;
		public static final int one_dimensional = 0x7f0a0023;
		public static final int pdf417 = 0x7f0a0024;
	}
	public static final class styleable {
		public static final int[] ViewfinderView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012
		};
		public static final int ViewfinderView_logo_marginLeft = 0;
		public static final int ViewfinderView_logo_marginRight = 1;
		public static final int ViewfinderView_logo_marginTop = 2;
		public static final int ViewfinderView_logo_marginBottom = 3;
		public static final int ViewfinderView_logo_gravity = 4;
		public static final int ViewfinderView_resolution = 5;
		public static final int ViewfinderView_scaletype = 6;
		public static final int ViewfinderView_cameratype = 7;
		public static final int ViewfinderView_debugoverlay = 8;
		public static final int ViewfinderView_flash = 9;
		public static final int ViewfinderView_decoders = 10;
		public static final int ViewfinderView_one_dimensional = 11;
		public static final int ViewfinderView_datamatrix = 12;
		public static final int ViewfinderView_qr = 13;
		public static final int ViewfinderView_aztec = 14;
		public static final int ViewfinderView_pdf417 = 15;
		public static final int ViewfinderView_shortEdge = 16;
		public static final int ViewfinderView_longEdge = 17;
		public static final int ViewfinderView_opacity = 18;
	};
}
