package it.talderix.rfid.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A scanned tag, saved locally; its id is the drawer entry's id. */
@Entity(tableName = "products")
public class Product {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String name;

    public String uid;

    public Product(int id, String name, String uid) {
        this.id = id;
        this.name = name;
        this.uid = uid;
    }
}
