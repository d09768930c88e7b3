package com.prirara.ifnetclient.model;

/*
	Common interface for slot modifiers */
public interface ISlotModifier
{
}
