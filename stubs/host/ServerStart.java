package host;

import com.sap.security.api.UMFactory;
import com.sap.security.core.server.secstorefs.SecStoreFS;
import com.sap.security.core.server.userstore.GroupContextUME;
import com.sap.security.core.server.userstore.UserContextUME;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stand-in for the application server that loads the user store provider: starts the user
 * management from stubs/ume.properties, points the secure store at a copy of
 * stubs/secstore.properties under target/, sets both contexts going and prints every user and
 * every group. Run from the project's root.
 */
public class ServerStart {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        InputStream in = new FileInputStream("stubs/ume.properties");
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        UMFactory.initialize(settings);

        Path store = Paths.get("target", "secstore.properties");
        Files.createDirectories(store.getParent());
        Files.copy(Paths.get("stubs", "secstore.properties"), store, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty(SecStoreFS.FILE_PROPERTY, store.toString());

        // The user context first: the group context puts the default users into their groups.
        UserContextUME userContext = new UserContextUME();
        GroupContextUME groupContext = new GroupContextUME();
        userContext.enginePropertiesChanged(new Properties());
        groupContext.enginePropertiesChanged(new Properties());

        for (Iterator users = userContext.engineListUsers(); users.hasNext();) {
            System.out.println(userContext.engineGetUserInfo((String) users.next()));
        }
        for (Iterator groups = groupContext.engineListGroups(); groups.hasNext();) {
            System.out.println(groupContext.engineGetGroupInfo((String) groups.next()));
        }
    }
}
