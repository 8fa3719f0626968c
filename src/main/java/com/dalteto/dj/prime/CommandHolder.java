package com.dalteto.dj.prime;

import java.util.HashMap;
import java.util.UUID;

/**
 * CommandHolder
 * Keeps ServiceCommands under one-time tokens, so that only the token
 * has to be passed to the service through an Intent extra.
 * [public String requestToken(ServiceCommand command)]
 */
public class CommandHolder {

    private static CommandHolder instance = new CommandHolder();
    public static CommandHolder getInstance() {
        return instance;
    }

    private HashMap<String, ServiceCommand> dataHolder;

    public CommandHolder() {
        dataHolder = new HashMap<>();
    }

    /**
     * One-shot: the entry is removed on read, so each token works once. An unknown or null token
     * returns null.
     */
    public ServiceCommand getThenUnLink(String token) {
        ServiceCommand command = dataHolder.get(token);
        dataHolder.remove(token);
        return command;
    }

    /**
     * A random UUID keeps tokens distinct. An entry stays in the map until it is fetched.
     */
    public String requestToken(ServiceCommand command) {
        String token = UUID.randomUUID().toString();
        dataHolder.put(token, command);
        return token;
    }

}
