package com.norlera.library;

import com.norlera.library.infrastructure.communication.ftdi.update.Command;

/**
 * Class that provides methods to assist with communicating with the Bootloader.
 */
public class BootloaderCommands {
    private static final byte FOOTER = (byte)0xFE;
    private static final byte HEADER_1 = (byte)0xFA;
    private static final byte HEADER_2 = (byte)0xFB;
    public static final String READ_SYSTEM_MEMORY_PART_3 = "Read System Memory Part 3";
    private static final String READ_SYSTEM_MEMORY_PART_2 = "Read System Memory Part 2";
    private static final byte INITIALIZE = (byte)0x7F;

    public static Command GoCommandPart1(){
        return new Command("Go - Part 1", new byte[] {}, 1);
    }

    public static Command GoCommandPart2(){
        long address = Configs.Constants.STM32_START_ADDRESS;
        byte[] data = new byte[5];

        data[0] = (byte) (address >> 24);
        data[1] = (byte) (address >> 16);
        data[2] = (byte) (address >> 8);
        data[3] = (byte) (address);
        data[4] = Utilities.createChecksum(data);

        return new Command("Go - Part 2", data, 1);
    }

    private static Command disableReadProtection() {
        byte[] data = new byte[] {(byte)0x92, (byte)0x6D};
        return new Command("Disable Read Protection", data, 1);
    }

    private static Command disableWriteProtection() {
        byte[] data = new byte[] {};
        return new Command("Disable Write Protection", data, 1);
    }

    public static Command downloadCommandPart1(){
        byte[] data = {};
        return new Command("Download file Part 1", data, 1);
    }

    public static Command downloadCommandPart2(long address){
        byte[] data = StringUtilities.parseAddress(address);
        return new Command("Download - Part 2", data, 1);
    }

    public static Command downloadCommandPart3(byte number){
        byte[] data = new byte[] {number};
        return new Command("Download - Part 3", data, 0);
    }

    public static Command downloadCommandPart3(byte[] data) {
        byte[] commandData = { (byte)(data.length - 1) };
        return new Command("Download - Part 3", commandData, 0);
    }

    public static Command downloadCommandPart4(byte[] data){
        return new Command("Download - Part 4", data, 0);
    }

    public static Command downloadCommandPart5(byte checksum){
        byte[] data = new byte[] {checksum};
        return new Command("Download - Part 5", data, 1);
    }

    public static Command downloadCommandPart5(byte[] hexCodesToWrite) {
        byte[] commandData = new byte[1 + hexCodesToWrite.length];

        int index = 0;
        commandData[index++] = (byte)(hexCodesToWrite.length - 1);

        for (byte b: hexCodesToWrite)
            commandData[index++] = b;

        byte[] data = { Utilities.createChecksum(commandData) };

        return new Command("Download - Part 5", data, 1);
    }

    private static Command enableReadProtection() {
        byte[] data = new byte[] {(byte)0x82, (byte)0x7D};
        return new Command("Enable Read Protection", data, 1);
    }

    private static Command enableWriteProtection() {
        byte[] data = new byte[] {};
        return new Command("Enable Write Protection", data, 1);
    }

    public static Command eraseMemorySectionsPart1(){
        byte[] data = {};
        return new Command("Erase Memory Part 1", data, 1);
    }

    public static Command eraseMemorySectionsPart2(byte[] data){
        return new Command("Erase Memory Part 2", data, 0);
    }

    public static Command eraseMemorySectionsPart3(byte[] data){
        return new Command("Erase Memory Part 3", data, 0);
    }

    public static Command eraseMemorySectionsPart4(byte[] data){
        return new Command("Erase Memory Part 4", data, 1);
    }

    public static Command getCommand(){
        byte[] data = {};
        return new Command("Get", data, 0x0F);
    }

    private static byte[] getExtendedEraseMemoryAddressArray() {
        byte pageArray[] = new byte[Configs.Constants.NUMBER_OF_SECTIONS_TO_ERASE * 2];

        for (int i = 0; i < Configs.Constants.NUMBER_OF_SECTIONS_TO_ERASE; i++) {
            pageArray[i*2]     = (byte)(i & 0xFF);
            pageArray[i*2 + 1] = (byte)((i >> 8) & 0xFF);
        }

        return pageArray;
    }

    public static Command getInitializeCommand() {
        byte[] data = {INITIALIZE};
        return new Command("Initializer", data, 1);
    }

    public static Command getProductIdCommand(){
        byte[] data = {};
        return new Command("Product Id", data, 5);
    }

    public static Command getVersionReadProtectionCommand(){
        byte[] data = {};
        return new Command("Version and Read Protection", data, 5);
    }

    public static Command readSystemMemoryCommandPart1(){
        return new Command("Read System Memory Part 1", new byte[0], 1);
    }

    public static Command readSystemMemoryCommandPart2(long address){
        byte[] data = StringUtilities.parseAddress(address);
        return new Command(READ_SYSTEM_MEMORY_PART_2, data, 1);
    }

    public static Command readSystemMemoryCommandPart3(int numberOfBytesToReadMinus1){
        byte firstByte = (byte) numberOfBytesToReadMinus1;
        byte secondByte = (byte) (~firstByte & 0xFF);

        byte[] data = {firstByte, secondByte};
        return new Command(READ_SYSTEM_MEMORY_PART_3,
                data, numberOfBytesToReadMinus1 +2);
    }

    public static Command resetCommand(){
        byte[] data = {BootloaderCommands.INITIALIZE};
        return new Command("Resetting", data, 1);
    }

    public static Command setReadProtection(boolean isSet) {
        return isSet ? enableReadProtection() : disableReadProtection();
    }

    public static Command setWriteProtection(boolean isSet) {
        return isSet ? enableWriteProtection() : disableWriteProtection();
    }

    /**
     * Creates a byte array to send over the usb interface complying with the protocol being used.
     *
     * @param command Byte array for wrapping.
     * @return Byte array which can be sent over usb interface.
     */
    private static byte[] wrapCommand(byte[] command) {
        int commandLength = command.length + 3;
        byte[] newCommand = new byte[commandLength];

        newCommand[0] = HEADER_1;
        newCommand[1] = HEADER_2;

        System.arraycopy(command, 0, newCommand, 2, command.length);
        newCommand[newCommand.length - 1] = FOOTER;

        return newCommand;
    }
}
