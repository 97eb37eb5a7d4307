package com.dh.log;

import android.content.Context;

import com.dh.framework.exception.DHException;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings that DHLogger sends its records with, made once by the builder.
 */
public class DHLogInit {

	static DHLogInit current;

	Context context;
	DHGameBaseInfo baseInfo;
	DHGameHandler handler;
	String url;
	final Map<String, String> fields = new LinkedHashMap<String, String>();

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private final DHLogInit init = new DHLogInit();

		private Class<? extends DHGameBaseInfo> baseInfo;

		public Builder context(Context context) {
			init.context = context;
			return this;
		}

		/**
		 * Taken as the callers pass it; each record carries the tag that DHLogger is given.
		 */
		public Builder tag(String tag) {
			return this;
		}

		public Builder baseInfo(Class<? extends DHGameBaseInfo> baseInfo) {
			this.baseInfo = baseInfo;
			return this;
		}

		public Builder register(DHGameHandler handler) {
			init.handler = handler;
			return this;
		}

		public Builder url(String url) {
			init.url = url;
			return this;
		}

		/**
		 * A field that every record carries.
		 */
		public Builder put(String key, String value) {
			init.fields.put(key, value);
			return this;
		}

		/**
		 * Taken as the callers pass it.
		 */
		public Builder config(String config) {
			return this;
		}

		/**
		 * Taken as the callers pass it.
		 */
		public Builder fileDirectory(String directory) {
			return this;
		}

		public DHLogInit build() {
			try {
				init.baseInfo = baseInfo.newInstance();
			} catch (Exception e) {
				new DHException(e).log();
			}
			current = init;
			return init;
		}
	}
}
