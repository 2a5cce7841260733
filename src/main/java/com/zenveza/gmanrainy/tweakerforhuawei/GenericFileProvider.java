/*
 * Subclasses the androidx FileProvider, adding no behaviour of its own.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
