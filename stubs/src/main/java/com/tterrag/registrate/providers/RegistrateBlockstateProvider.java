// Stand-in for Registrate's RegistrateBlockstateProvider (the mod ships its blockstate files; nothing is generated).
package com.tterrag.registrate.providers;

public class RegistrateBlockstateProvider {}
