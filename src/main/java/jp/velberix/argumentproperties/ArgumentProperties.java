/*
 * Turns command-line tokens into properties: each token starting with "-" becomes a key, and it
 * takes the next token as its value unless that token also starts with "-".
 */
package jp.velberix.argumentproperties;

import java.util.Properties;

/**
 * コマンド引数を管理するクラスです。
 */
public class ArgumentProperties extends Properties {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 引数を解析します。
	 * @param args main関数に渡される引数
	 */
    public ArgumentProperties(String[] args){
        super();
        int i=0;
        String key, value="";
        while(i<args.length){
            key = args[i++];
            if(!key.startsWith("-")) continue;
            value="";
            if(i<args.length) {
            	value = args[i++];
                if(value.startsWith("-")) {
                    //次の引数はキーなので値として扱わない
                    --i;
                    value="";
                }
            }
            // Only the first character is dropped, so ["-a","x","-b"] gives a=x and b="", while
            // "--ld" is stored as "-ld"; tokens without a leading dash are skipped.
            super.setProperty(key.substring(1), value);
        }
    }
}
