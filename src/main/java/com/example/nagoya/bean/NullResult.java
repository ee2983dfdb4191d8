/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.example.nagoya.bean;

public class NullResult {
}
