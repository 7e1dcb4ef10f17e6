package com.cynolix.editor;

public final class R {

	private R() {}

}
