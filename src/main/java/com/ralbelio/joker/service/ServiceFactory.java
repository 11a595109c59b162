/*
 * Eager singleton that builds one instance of each of three services at class load and hands them
 * out by class key.
 */
package com.ralbelio.joker.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

	private static ServiceFactory ins = new ServiceFactory();

	public static ServiceFactory getIns() {
		return ins;
	}

	private ServiceFactory() {
		mServices.put(VersionService.class, new VersionService());
		mServices.put(SnsService.class, new SnsService());
		mServices.put(AppExitService.class, new AppExitService());
	}

	public Object getService(Class<?> clazz) {
		// An unregistered class returns null, and callers cast the result themselves.
		return mServices.get(clazz);
	}

	private Map<Class<?>, Object> mServices = new HashMap<>();

}
