/*
 * Base for one socket transfer, run as four steps: connect, exchange header, transfer, finish.
 */
package app.socket.relay;

public abstract class TransferTask implements Runnable {

    @Override
    public void run() {
        // Each step's exception is caught and printed, so later steps still run after a failure
        // and finish is always attempted. Subclasses guard their own steps.
        try {
            connect();
        } catch (Exception e) {
            System.out.println("通道测试 连接断在1");
        }
        try {
            exchangeHeader();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("通道测试 连接断在2");
        }

        try {
            transfer();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("通道测试 连接断在3");
        }

        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("通道测试 连接断在4");
        }
    }

    abstract void finish() throws Exception;

    abstract void connect() throws Exception;

    abstract void transfer() throws Exception;

    abstract void exchangeHeader() throws Exception;

}
