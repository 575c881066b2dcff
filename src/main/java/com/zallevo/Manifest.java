package com.zallevo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name built on the com.android.zallevo prefix, not this class's package.
		 */
		public static final java.lang.String C2D_MESSAGE = "com.android.zallevo.permission.C2D_MESSAGE";
	}
}
