package com.belrario.ai;

/** I casi di {@link AutoModTest} su un server Spigot (esecuzione surefire "spigot"). */
class SpigotAutoModTest extends AutoModTest {

    @Override
    boolean paper() {
        return false;
    }
}
