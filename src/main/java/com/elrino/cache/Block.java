/*
 * Maps each content section to a fixed integer code, with a reverse lookup from code back to
 * section.
 */
package com.elrino.cache;

public enum Block {
    SPEEKERS(1),
    SCHEDULE(2),
    SPONSORS(3),
    CONTACTS(4),
    ABOUT_FORUM(5),
    MEMBERS(6),
    NEWS(7),
    MEDIA(8),
    ABOUT_KZ(9),
    RATE_THE_FORUM(10),
    MAP(11),
    VENUE(12);	

	private final int value; 
	
	Block(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Scans all constants in order; an unknown code such as 0 or 13 yields null rather than an
	 * exception.
	 */
	public static Block valueOf(int value){
		for(Block block : Block.values()){
			if(block.getValue() == value)
				return block;
		}
		return null;
	}
}
