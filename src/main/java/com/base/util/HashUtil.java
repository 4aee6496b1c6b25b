package com.base.util;

/** 与 IdHasher 同一个哈希（StarManager 的缓存键）。 */
public class HashUtil extends IdHasher {
}
