package com.brametix.entity;

/**
 * An actor (or other person) appearing in media.
 */
public class ActorEntity extends EntEntity {
	/**
	 * All fields come from EntEntity. ActorDB and EntDB store it in ENTITY.
	 */
	private static final long serialVersionUID = 1L;
}
