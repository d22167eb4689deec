/*
 * Stand-in for the EaseMob SDK: the body of a chat message.
 */
package com.easemob.chat;

public abstract class MessageBody {

}
