/*
 * Deletes the key-store entries under one alias as a task and returns true whenever
 * KeyStoreService.remove does not throw. injectServices must supply the store before run, and
 * clear drops both references.
 */
package app.pattern;

import java.util.HashMap;

import keystore.KeyStoreService;
import task.Task;
import task.TaskCallback;
import errors.AuthException;

public class KeyRemovalTask extends Task<Boolean> {
    /**
     * 의존성 서비스 객체
     */
    private KeyStoreService keyStore;
    /**
     * KeyStore에 저장된 인증키의 alias
     */
    private String alias;

    /**
     * 생성자
     */
    public KeyRemovalTask(String alias, TaskCallback<Boolean> callback){
        super(callback);
        this.alias = alias;
    }

    @Override
    public void injectServices(HashMap services){
        // The store is looked up by the literal key "KeyStoreService"; if the map lacks it,
        // keyStore stays null and run fails with NullPointerException.
        this.keyStore = (KeyStoreService) services.get("KeyStoreService");
    }

    @Override
    protected void clear(){
        this.keyStore = null;
        this.alias = null;
        super.clear();
    }

    @Override
    protected Boolean run() throws AuthException{
        this.keyStore.remove(this.alias);
        return true;
    }
}
