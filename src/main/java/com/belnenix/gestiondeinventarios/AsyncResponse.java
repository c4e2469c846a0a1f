package com.belnenix.gestiondeinventarios;

/**
 * Interfaz que Callback cuando la tarea asíncrona esté terminada
 */

public interface AsyncResponse {
    void processFinish(String output);
}
