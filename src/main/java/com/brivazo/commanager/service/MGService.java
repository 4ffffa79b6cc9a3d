package com.brivazo.commanager.service;

/**
 * Base of every service a component hands out through its MGServiceFactory; the container keeps
 * one instance per service key.
 */
public abstract class MGService {
}
