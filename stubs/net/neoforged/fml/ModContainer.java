// Stand-in written for this project for FML's ModContainer.
package net.neoforged.fml;

public class ModContainer {
}
