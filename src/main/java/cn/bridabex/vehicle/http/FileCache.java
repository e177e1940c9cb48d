/*
 * Stores objects as JSON files in the app cache directory, one file per name, and reads them back.
 * save and read both key the file by a name that defaults to the fully qualified class name.
 * save(t) takes that name from t's runtime class and read(Class) from the class passed in, so an
 * object reads back only with its exact class. Saving null deletes the file, and all JSON goes
 * through the shared GsonUtils instance.
 */
package cn.bridabex.vehicle.http;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;

/**
 * 制作简单缓存, 永久储存
 */
public class FileCache {
    Context context;

    public FileCache(Context context){
        this.context = context;
    }

    /**
     * TypeHolder is created here as a plain instance whose superclass is not parameterized, so
     * getTClass always returns null and a null t returns false without deleting anything.
     */
    public <T> boolean save(T t){
        String name;
        if(t != null){
            name = t.getClass().getName();
        }else{
            TypeHolder<T> typeHolder = new TypeHolder<T>();
            // T 在运行时已被擦除, 不知道要清除哪一项: 用 save(null, name)
            if (typeHolder.getTClass() == null) {
                return false;
            }
            name = typeHolder.getTClass().getName();
        }
        return save(t, name);
    }

    public <T> boolean save(T t, String name) {

        String filePath = getFilePath(name);
        File file = new File(filePath);

        if (t == null)
        {
            // When no file exists, nothing is deleted and the method still returns true, so
            // clearing an absent entry counts as success.
            if (file.exists()) {
                file.delete();
            }
        }
        else
        {
            OutputStream out = null;
            try {
                // FileOutputStream truncates an existing file, so each save replaces the previous
                // JSON.
                out = new BufferedOutputStream(new FileOutputStream(file));
                Gson gson = GsonUtils.getGson();
                String s = gson.toJson(t);
                // getBytes here and the reader in read both use the platform default charset, so
                // the two stay consistent.
                out.write(s.getBytes());
                out.flush();
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        return true;

    }

    public <T> T read(Class<T> classOfT) {
        // An object saved as a Foo reads back with read(Foo.class), but read(Base.class) looks for
        // Base's file and returns null.
        return read(classOfT, classOfT.getName());
    }
    public  <T> T read(Class<T> classOfT, String name) {
        T t = null;

        String filePath = getFilePath(name);
        File file = new File(filePath);

        // A missing file means nothing was saved under this name, so the method returns null.
        if (file.exists())
        {
            InputStreamReader out = null;

            try {
                out = new InputStreamReader(new FileInputStream(file));
                Gson gson = GsonUtils.getGson();
                if (classOfT != null){
                    // Malformed JSON throws an unchecked Gson exception out of this method, after
                    // finally has closed the reader.
                    t = gson.fromJson(out, classOfT);
                }
            } catch (FileNotFoundException e) {

            } finally {
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
            }

        }

        return t;
    }



    private String getFilePath(String name) {
        // For name a.b.Foo, the path is the cache directory followed by FileCache_a.b.Foo.
        return context.getCacheDir().getAbsolutePath() + File.separator + "FileCache_" +  name;
    }

    private <T> String getDefaultName(Class<T> classOfT) {
        return  ((Class) (((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0])).getSimpleName();
    }

    class TypeHolder<T> {
        public Class<T> getTClass() {
            // Only a subclass that fixes T, such as new TypeHolder<Foo>(){}, has a parameterized
            // superclass; a plain instance has Object as its superclass and gets null.
            if (!(getClass().getGenericSuperclass() instanceof ParameterizedType)) {
                return null;
            }
            Class<T> tClass = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return tClass;
        }
    }
}
