/*
 * Empty class that declares no fields, methods or constructor parameters.
 */
package com.multi.type.rcd.loginAndVip.model

class UserEvent
