/*
 * Room queries on the products table: list every row in id order, insert one, or delete them all.
 */
package it.talderix.rfid.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ProductDao {

    @Query("SELECT * FROM products ORDER BY id")
    List<Product> getAllProducts();

    @Insert
    void insertProduct(Product product);

    @Query("DELETE FROM products")
    void deleteAllProducts();
}
