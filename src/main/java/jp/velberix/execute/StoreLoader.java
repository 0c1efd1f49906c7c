package jp.velberix.execute;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import jp.velberix.store.Store;

/**
 * ストアの実装を行ったjarファイルから、Storeインターフェースを実装したクラスを読み込むためのクラスです。
 * このクラスを使用すれば、jarファイルをCLASSPATHに追加することなく、使用したいストアクラスだけを読み込んで
 * ロジックで選択することができます。
 */
public class StoreLoader {
	private URLClassLoader storeloader;
	private String className;//Store実装クラスの完全名
	
	/**
	 * Storeインターフェースを実装した実装クラスのjarファイルの名前を指定してインスタンスを作成します。
	 * @param jarname jarファイルの名前
	 * @param storeclass Storeインターフェースを実装したクラスの完全名、空白であればMANIFESTから取得します。
	 * @throws IOException jarファイルの読み込みエラーが発生した場合
	 */
	public StoreLoader(String jarname,String storeclass) throws IOException{
		File jarFile=new File(jarname);
		// The class loader stays open after construction so createStore can load from the jar;
		// close releases it.
		storeloader=new URLClassLoader(new URL[]{jarFile.toURI().toURL()});
		JarFile jar= new JarFile(jarFile);
		Manifest manifest=jar.getManifest();
		// With no class name given, the manifest attribute "Store-Class" is used, trimmed of
		// surrounding spaces. A jar without it cannot be loaded: the jar and the class loader are
		// closed and an IOException is thrown.
		if(storeclass.isEmpty()){
			Attributes attrs=manifest==null ? new Attributes() : manifest.getMainAttributes();
			className=attrs.getValue("Store-Class");
			if(className==null){
				jar.close();
				storeloader.close();
				throw new IOException(jarname+":Store-Classがありません");
			}
			className=className.trim();
		}else{
			className=storeclass;
		}
		jar.close();
	}
	
	
	/**
	 * jarファイルを読み込んだクラスローダをクローズします。
	 * @throws IOException
	 */
	public void close() throws IOException {
		storeloader.close();
	}
	
	/**
	 * jarファイルからクラスを取り出しStoreインターフェースを実装した
	 * インスタンスを生成します。
	 * @return Storeインターフェースを実装したインスタンス
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public Store createStore() throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		Class c=storeloader.loadClass(className);
		// newInstance needs an accessible no-argument constructor, and the cast fails unless the
		// class implements Store.
		return (Store) c.newInstance();
	}
}
