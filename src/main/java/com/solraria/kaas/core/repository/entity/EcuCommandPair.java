package com.solraria.kaas.core.repository.entity;

/**
 * This class holds an ECU command name and code.
 */
public class EcuCommandPair {

    /** ECU command name. */
    private String commandName;

    /** ECU command code. */
    private String commandCode;

    /**
     * This method returns the name of ECU command.
     *
     * @return ECU command name.
     */
    public final String getCommandName() {
        // Null until set. Nothing ties the name to the code.
        return commandName;
    }

    /**
     * This method returns the command code string.
     *
     * @return ECU command code string.
     */
    public final String getCommandCode() {
        return commandCode;
    }

    /**
     * Sets the command code string for this ECU command.
     *
     * @param commandCode ECU command code string to set for
     *                    this command.
     */
    public final void setCommandCode(final String commandCode) {
        // EcuCommandPairJsonMapper copies the name and code unchanged into EcuCommandJson, so the
        // stored values are exactly what the JSON object carries.
        this.commandCode = commandCode;
    }

    /**
     * Sets the name of this ECU command.
     *
     * @param commandName command name to set for ECU command.
     */
    public final void setCommandName(final String commandName) {
        this.commandName = commandName;
    }
}
