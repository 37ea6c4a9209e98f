// Stand-in for Registrate's RegistrateItemModelProvider (the mod ships its item model files; nothing is generated).
package com.tterrag.registrate.providers;

public class RegistrateItemModelProvider {}
