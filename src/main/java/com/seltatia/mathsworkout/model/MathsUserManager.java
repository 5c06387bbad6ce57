/*
 * Keeps the players in memory and persists the whole list as one serialized object in
 * MathsWorkout/user.data on external storage. Construction reads that file back at once, so a new
 * manager starts with the saved players or with an empty list. Lookups, updates and deletes find
 * players by user name ignoring case and act on the first match. Changes stay in memory until
 * saveUsers writes the full list again.
 */
package com.seltatia.mathsworkout.model;

import android.os.Environment;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MathsUserManager implements Serializable {
    private static final long serialVersionUID = -6921349942926727512L;
    private ArrayList<MathsUser> users = null;
    
    public MathsUserManager() {
        this.users = new ArrayList<MathsUser>();
        // Restoring after the empty list is set means a missing or unreadable file leaves no
        // players.
        restoreUsers();
    }

    public ArrayList<MathsUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<MathsUser> users) {
        this.users = users;
    }
    
    public MathsUser getUser(int pos) {
        return users.get(pos);
    }
    
    /**
     * Returns the first player whose name matches ignoring case, so "ann" finds "Ann"; returns
     * null when none match or the list is empty.
     */
    public MathsUser getUser(String userName) {
        int size = this.users.size();
        if (size != 0) {
            for (int i=0; i<size; i++) {
                MathsUser existinguser = users.get(i);
                if (existinguser.getUserName().equalsIgnoreCase(userName)) {
                    return existinguser;
                }
            }
            return null;
        }
        else
            return null;
    }
    
    public void addNewUser(MathsUser newUser) {
        this.users.add(newUser);
    }

    /**
     * Names are compared ignoring case, so a name that differs only in letter case counts as
     * existing.
     */
    public boolean checkUserExists(MathsUser user) {
        int size = this.users.size();
        if (size != 0) {
            for (int i=0; i<size; i++) {
                MathsUser existinguser = users.get(i);
                if (user.getUserName().equalsIgnoreCase(existinguser.getUserName())) {
                    return true;
                }
            }
            return false;
        }
        else
            return false;
    }
    
    /**
     * Copies only the user name and background preference onto the first matching stored player;
     * scores, unlocks and other settings stay as stored.
     */
    public boolean updateUser(String existingusername, MathsUser user) {
        int size = this.users.size();
        if (size != 0) {
            for (int i=0; i<size; i++) {
                MathsUser existinguser = users.get(i);
                if (existinguser.getUserName().equalsIgnoreCase(existingusername)) {
                    existinguser.setUserName(user.getUserName());
                    existinguser.setBackgroundPreference(user.getBackgroundPreference());
                    return true;
                }
            }
            return false;
        }
        else
            return false;
    }
    
    /**
     * Removes only the first case-insensitive match and returns at once, so the loop never runs on
     * over the shifted indices.
     */
    public boolean deleteUser(String existingusername) {
        int size = this.users.size();
        if (size != 0) {
            for (int i=0; i<size; i++) {
                MathsUser existinguser = users.get(i);
                if (existinguser.getUserName().equalsIgnoreCase(existingusername)) {
                    this.users.remove(i);
                    this.users.trimToSize();
                    return true;
                }
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Overwrites user.data with the whole current list; I/O failures are only printed, so callers
     * get no sign that a save failed.
     */
    public void saveUsers() {
        ObjectOutputStream outputStream = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory(), "MathsWorkout");
            // mkdir and createNewFile do nothing when the folder or file already exists, and their
            // results are not checked; the FileOutputStream then truncates the file before
            // writing.
            f.mkdir();
            f = new File(f, "user.data"); 
            f.createNewFile();
            
            outputStream = new ObjectOutputStream(new FileOutputStream(f));
            outputStream.writeObject(users);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
        
    /**
     * Runs only from the constructor; when the file is missing, users stays the empty list set
     * there.
     */
    private void restoreUsers() {
        ObjectInputStream inputStream = null;
        boolean restored = false;
        
        File f = new File(new File(Environment.getExternalStorageDirectory(), "MathsWorkout"), "user.data");
        if (f.exists()) {
            try {
                // Only names accepted by isStoredUserClass may be resolved; any other class stops
                // the read with an InvalidClassException, which lands in the IOException handler
                // and leaves restored false.
                inputStream = new ObjectInputStream(new FileInputStream(f)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isStoredUserClass(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "Unexpected class in user data");
                        return super.resolveClass(desc);
                    }
                };
                // Reads objects until a null or end of file, and when several lists are stored the
                // last one read wins; the normal end is an EOFException, which is only logged.
                while (true) {
                    Object obj = inputStream.readObject();
                    if (obj == null)
                        break;
                    else if (obj instanceof ArrayList) {
                        users = (ArrayList)obj;
                        restored = true;
                    }
                }
            } catch (EOFException ex) { // This exception will be caught when EOF is reached
                Log.i("Exception", ex.toString());
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A file that holds no readable player list is kept aside as user.data.bad, so that
            // the next save does not overwrite the players and scores in it.
            if (!restored)
                f.renameTo(new File(f.getParentFile(), "user.data.bad"));
        }
    }

    /**
     * Allows classes of this model package, two-character array descriptors such as "[I" for
     * primitive arrays, and the listed JDK classes for lists, dates, strings, boxed numbers and
     * enums.
     */
    private static boolean isStoredUserClass(String name) {
        if (name.startsWith("com.seltatia.mathsworkout.model."))
            return true;
        if (name.length() == 2 && name.charAt(0) == '[')
            return true;
        return name.equals("java.util.ArrayList")
                || name.equals("java.util.Date")
                || name.equals("java.lang.String")
                || name.equals("java.lang.Number")
                || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long")
                || name.equals("java.lang.Double")
                || name.equals("java.lang.Float")
                || name.equals("java.lang.Boolean")
                || name.equals("java.lang.Enum");
    }
}
