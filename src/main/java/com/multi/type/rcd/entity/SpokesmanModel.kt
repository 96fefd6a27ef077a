/*
 * Pairs a spokesmanOld value with a spokesmanNew value and can be Java-serialized.
 */
package com.multi.type.rcd.entity

import java.io.Serializable

class SpokesmanModel(var spokesmanOld: String, var spokesmanNew: String) : Serializable
