/*
 * Wraps a set of security-device commands (RSA key generation, signing, and symmetric encryption
 * and decryption), each following one path. The method checks its arguments, builds a
 * RequestCommand from a two-character code and ordered CommandItem fields, and sends it over a
 * fresh connection to ip and port. It then parses the reply with ResponseCommand, checking the
 * error code before reading any length-prefixed fields. The int methods return -1 for bad
 * arguments, -2 when sending throws, -5 when an output array is too small, or else the device
 * error code; the String methods return "" for bad arguments and null for send or device failure.
 * Constructors write the header settings into static Config fields, which every instance and every
 * request and reply share.
 */
package com.dalrevex.api;

import com.dalrevex.api.command.CommandItem;
import com.dalrevex.api.command.RequestCommand;
import com.dalrevex.api.command.ResponseCommand;
import com.dalrevex.api.util.ByteUtil;
import com.dalrevex.api.util.SecurityUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

public class HsmApi {
    private String ip = null;
    private int port = 0;
    private int timeout = 10000;

    public HsmApi(String ip, int port, int timeout, int headlen, String headStr) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
        // A header length outside 0 to 32 leaves Config.HEAD_LEN at its earlier value, for example
        // 40 is ignored.
        if (headlen >= 0 && headlen <= 32) Config.HEAD_LEN = headlen;
        // The header string is replaced only when it has at least headlen characters, because
        // RequestCommand.generate takes substring(0, HEAD_LEN) of it.
        if (headStr.length() >= headlen) Config.HEAD_8 = headStr;
    }

    public HsmApi(String ip, int port, int timeout, int headlen) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
        if (headlen >= 0 && headlen <= 32) Config.HEAD_LEN = headlen;
    }

    /**
     * Keeps the default 10000 timeout and whatever header settings Config already holds.
     */
    public HsmApi(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    private final String ZEK_NAME = "QS.center.zek";

    /*************************************************************
     * 函数名称：UnionGenRSA
     * 功能描述：生成一对RSA密钥
     * 输入参数：
     * vkIndex 私钥的索引值，可取0到20或99
     * lenOfVK 将要产生长度，可取256、512、1024、2048、4096
     * 输出参数：
     * vk    返回的私钥密文
     * vklen   返回的私钥密文的长度
     * pk    返回的公钥
     * pklen   返回的公钥长度
     * 返 回 值：
     * 0     成功
     * 非0    失败，错误代码
     *************************************************************/
    public int UnionGenRSA(int vkIndex, int lenOfVK, byte[] vk, int[] vklen, byte[] pk, int[] pklen) {
        byte[] outBytes;
        // Only these key sizes are accepted; anything else returns -1 before any connection is
        // made.
        if (lenOfVK != 256 && lenOfVK != 512 && lenOfVK != 1024 && lenOfVK != 2048 && lenOfVK != 4096) return -1;
        // The index must be 0 to 20 or exactly 99, so 21 through 98 are rejected.
        if (vkIndex != 99 && (vkIndex < 0 || vkIndex > 20)) return -1;
        RequestCommand reqCmd = new RequestCommand("34");
        // The size goes out as a four-character field and the index as a two-character field, for
        // example 512 gives "0512" and 5 gives "05".
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(lenOfVK, 4)));
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(vkIndex, 2)));
        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return -2;
        }
        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return respCmd.getError();
        }
        // The reply holds a four-digit private key length, then that many key bytes, then the
        // public key up to the end.
        int vlen = respCmd.readInt(4);
        // On -5, vklen is not written, and neither output array is filled.
        if (vlen > vk.length) return -5;
        vklen[0] = vlen;
        respCmd.readBytes(vk, vlen);
        // The public key length is whatever remains after the private key; for example, a 300-byte
        // reply with the cursor at 200 gives 100.
        int plen = outBytes.length - respCmd.getOffset();
        if (plen > pk.length) return -5;
        respCmd.readBytes(pk, plen);
        pklen[0] = plen;
        return 0;
    }

    /*************************************************************
     * 函数名称：UnionSignData
     * 功能描述：私钥签名(使用私钥密文vk签名)
     * 输入参数：
     * vk    私钥密文
     * vklen   私钥密文的长度
     * data    需要签名的数据
     * datalen   签名数据的长度
     * 输出参数：
     * sig    签名值
     * siglen    签名值的长度
     * 返 回 值：
     * 0     成功
     * 非0    失败，错误代码
     *************************************************************/
    public int UnionSignData(byte[] vk, int vklen, byte[] data, int datalen, byte[] sig, int[] siglen) {
        byte[] outBytes;
        // Both lengths must be positive and no larger than their arrays.
        if ((vk.length < vklen) || (data.length < datalen) || datalen < 1 || vklen < 1) return -1;
        RequestCommand reqCmd = new RequestCommand("EW");
        reqCmd.getCiList().add(new CommandItem("010101"));
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(datalen, 4)));
        // Only the first datalen bytes of data are sent.
        reqCmd.getCiList().add(new CommandItem(data, datalen));
        // ";99" marks that the private key follows as length-prefixed ciphertext, where the index
        // overload sends ";" and a two-digit index instead.
        reqCmd.getCiList().add(new CommandItem(";99"));
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(vklen, 4)));
        reqCmd.getCiList().add(new CommandItem(vk, vklen));
        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return -2;
        }
        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return respCmd.getError();
        }
        // siglen is set before the size check, so on -5 it still reports how many bytes the
        // signature needs.
        siglen[0] = respCmd.readInt(4);
        if (siglen[0] > sig.length) return -5;
        respCmd.readBytes(sig, siglen[0]);
        return 0;
    }

    /***************************************************************
     * 函数名称：UnionSignData
     * 功能描述：私钥签名(使用私钥索引签名)
     * 输入参数：
     * vkIndex   私钥索引
     * data      需要签名的数据
     * datalen   需要签名数据的长度
     * 输出参数
     * sig       签名值
     * siglen    签名值的长度
     * 返 回 值：
     * 0         成功
     * 非0       失败，错误代码
     **************************************************************/
    public int UnionSignData(int vkIndex, byte[] data, int datalen, byte[] sig, int[] siglen) {
        byte[] outBytes;
        // This accepts any index from 0 to 99, a wider range than UnionGenRSA allows.
        if (vkIndex < 0 || data.length < datalen || datalen < 1 || vkIndex > 99) return -1;
        RequestCommand reqCmd = new RequestCommand("EW");
        reqCmd.getCiList().add(new CommandItem("010101"));
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(datalen, 4)));
        reqCmd.getCiList().add(new CommandItem(data, datalen));
        reqCmd.getCiList().add(new CommandItem(";"));
        // The index goes out as two characters, for example 7 gives "07".
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(vkIndex, 2)));

        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return -2;
        }
        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return respCmd.getError();
        }
        siglen[0] = respCmd.readInt(4);
        if (siglen[0] > sig.length) return -5;
        respCmd.readBytes(sig, siglen[0]);
        return 0;
    }


    /*******************************************************************
     * 函数名称：UnionSignDataTK
     * 功能描述：私钥签名(使用私钥密文vk对数据的SHA1摘要签名)
     * 输入参数：
     *      vk    私钥密文
     *      vklen   私钥密文的长度
     *      data    需要签名的数据
     *      datalen   签名数据的长度
     * 输出参数：
     *      sig    签名值
     *      siglen    签名值的长度
     * 返 回 值：
     *      0     成功
     *      非0    失败，错误代码
     *******************************************************************/
    public int UnionSignDataTK(byte[] vk, int vklen, byte[] data, int datalen, byte[] sig, int[] siglen) {
        byte[] outBytes;
        byte[] shabyte;
        if ((vk.length < vklen) || (data.length < datalen) || datalen < 1 || vklen < 1) {
            return -1;
        }
        // 计算数据的摘要值
        try {
            // The digest is computed locally over exactly datalen bytes, since copyOf drops any
            // trailing bytes; a failure here returns -2, the same code as a network failure.
            shabyte = SecurityUtil.sha1(Arrays.copyOf(data, datalen));
        } catch (Exception e) {

            return -2;
        }
        RequestCommand reqCmd = new RequestCommand("TK");
        reqCmd.getCiList().add(new CommandItem("3"));
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(vklen, 4)));
        reqCmd.getCiList().add(new CommandItem(vk, vklen));
        // The digest is sent with a four-character length prefix; for a 20-byte SHA-1 digest this
        // is "0020".
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(shabyte.length, 4)));
        reqCmd.getCiList().add(new CommandItem(shabyte, shabyte.length));
        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return -2;
        }
        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return respCmd.getError();
        }
        siglen[0] = respCmd.readInt(4);
        if (siglen[0] > sig.length) return -5;
        respCmd.readBytes(sig, siglen[0]);
        return 0;
    }

    /*************************************************************
     *函数名称：UnionEncryptData
     *功能描述：加密数据
     *输入参数：
     *data  要加密的数据
     *datalen   数据长度
     *key 密钥
     *iv 初始向量，16个字符
     *返 回 值：
     *密文字符串，参数错误返回空字符串，指令失败返回null
     *************************************************************/
    public String UnionEncryptData(byte[] data, int datalen, String key, String iv) {
        byte[] outBytes;
        // The IV must be exactly 16 characters; bad arguments return "" rather than null.
        if ((data.length < datalen) || datalen < 1 || iv.length() != 16) return "";

        try {
            // The key is first converted by getRacalKeyString, and a conversion failure also
            // returns "".
            key = SecurityUtil.getRacalKeyString(key.length(), key);
        } catch (Exception e1) {
            return "";
        }
        RequestCommand reqCmd = new RequestCommand("E0");
        // "0020" and "01000001" select encryption; UnionDecryptData sends "0120" and "10000001" in
        // the same positions.
        reqCmd.getCiList().add(new CommandItem("0020"));
        reqCmd.getCiList().add(new CommandItem(key));
        reqCmd.getCiList().add(new CommandItem("01000001"));
        reqCmd.getCiList().add(new CommandItem(iv, 16));
        // The data length is sent in hex, padded to three characters; for example, 32 gives "20"
        // and then "020".
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(ByteUtil.toHexString(datalen), 3)));
        reqCmd.getCiList().add(new CommandItem(data, datalen));
        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return null;
        }
        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return null;
        }
        // Skips the four-character length field and returns the rest of the reply as a UTF-8
        // string.
        respCmd.readInt(4);
        return respCmd.readString(outBytes.length - respCmd.getOffset());
    }

    /*
     * @描述：数据解密
     * @参数：data 十六进制密文, datalen 密文长度, key 密钥, iv 初始向量(16个字符)
     * @返回：明文字符串，参数错误返回空字符串，指令失败返回null
     * */
    public String UnionDecryptData(byte[] data, int datalen, String key, String iv) {
        byte[] outBytes;
        // Here data is hex text, so datalen counts two characters per binary byte.
        if ((data.length < datalen) || datalen < 1 || iv.length() != 16) return "";
        try {
            key = SecurityUtil.getRacalKeyString(key.length(), key);
        } catch (Exception e1) {
            return "";
        }
        RequestCommand reqCmd = new RequestCommand("E0");
        reqCmd.getCiList().add(new CommandItem("0120"));
        reqCmd.getCiList().add(new CommandItem(key));
        reqCmd.getCiList().add(new CommandItem("10000001"));
        reqCmd.getCiList().add(new CommandItem(iv, 16));
        // Halving gives the binary length; for example, 64 hex characters give 32, which is sent
        // as "020".
        reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(ByteUtil.toHexString(datalen / 2), 3)));
        reqCmd.getCiList().add(new CommandItem(data, datalen));
        try {
            outBytes = reqCmd.send(ip, port);
        } catch (Exception e) {
            return null;
        }

        ResponseCommand respCmd = new ResponseCommand(outBytes);
        if (respCmd.getError() != 0) {
            return null;
        }
        respCmd.readInt(4);
        // The plaintext is decoded as UTF-8.
        return respCmd.readString(outBytes.length - respCmd.getOffset(), Charset.forName("utf-8"));
    }
}
