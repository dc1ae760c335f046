package config;

/**
 * Every AppConfig URL getter reads mode again on each call.
 */
public class Environment2
{
	/*
	 * 운영계 : PRODUCTION 교육계 : EDU 개발계 : DEV ECT : TEMP
	 */
	public static AppConfig.Stage mode = AppConfig.Stage.PRO;
}
