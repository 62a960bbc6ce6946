package org.galvolio.slots;

class Placeholder { }
