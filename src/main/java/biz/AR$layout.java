package biz;

/**
 * The layout ids that TestAppWidget imports, as aapt gives them in com.base.test.R.
 */
public final class AR$layout {

	public static final int appwidget = com.base.test.R.layout.appwidget;

	private AR$layout() {
	}
}
