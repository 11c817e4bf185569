-- Sample timetable bundled as the grtDatabase.db asset. The build runs this file through sqlite3.
-- It is not a real timetable: two routes, each with two headsigns, over six stops close together,
-- with weekday, Saturday and Sunday services valid through March 2014.

CREATE TABLE calendar (service_id TEXT PRIMARY KEY, monday INTEGER, tuesday INTEGER,
    wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER,
    start_date INTEGER, end_date INTEGER);
CREATE TABLE stops (stop_id TEXT PRIMARY KEY, stop_name TEXT, stop_lat REAL, stop_lon REAL);
CREATE TABLE trips (route_id INTEGER, service_id TEXT, trip_id INTEGER PRIMARY KEY,
    trip_headsign TEXT);
CREATE TABLE stop_times (trip_id INTEGER, departure_time TEXT, stop_id TEXT);
CREATE TABLE favourite_stops (stop_id TEXT, stop_name TEXT, route_id TEXT, trip_headsign TEXT);

INSERT INTO calendar VALUES
    ('WEEKDAY', 1, 1, 1, 1, 1, 0, 0, 20140101, 20140430),
    ('SATURDAY', 0, 0, 0, 0, 0, 1, 0, 20140101, 20140430),
    ('SUNDAY', 0, 0, 0, 0, 0, 0, 1, 20140101, 20140430);

INSERT INTO stops VALUES
    ('1001', 'Main St / First Ave', 43.46500, -80.52200),
    ('1002', 'Main St / Second Ave', 43.46530, -80.52160),
    ('1003', 'Main St / Third Ave', 43.46560, -80.52120),
    ('1004', 'Park Rd / Main St', 43.46590, -80.52080),
    ('1005', 'Park Rd / Lake St', 43.46560, -80.52040),
    ('1006merged', 'Central Station', 43.46520, -80.52010);

-- Each direction is one route and headsign, and the stops it calls at in order.
CREATE TEMP TABLE direction (direction INTEGER, route_id INTEGER, trip_headsign TEXT);
INSERT INTO direction VALUES (0, 7, 'Uptown'), (1, 7, 'Downtown'), (2, 12, 'Central Station'),
    (3, 12, 'Lakeside');
CREATE TEMP TABLE direction_stop (direction INTEGER, sequence INTEGER, stop_id TEXT);
INSERT INTO direction_stop VALUES
    (0, 0, '1001'), (0, 1, '1002'), (0, 2, '1003'), (0, 3, '1004'),
    (1, 0, '1004'), (1, 1, '1003'), (1, 2, '1002'), (1, 3, '1001'),
    (2, 0, '1003'), (2, 1, '1004'), (2, 2, '1005'), (2, 3, '1006merged'),
    (3, 0, '1006merged'), (3, 1, '1005'), (3, 2, '1004'), (3, 3, '1003');

-- Each service runs from its first to its last departure, in minutes after midnight.
CREATE TEMP TABLE service_run (service_id TEXT, first_minute INTEGER, last_minute INTEGER,
    headway INTEGER);
INSERT INTO service_run VALUES ('WEEKDAY', 360, 1410, 30), ('SATURDAY', 420, 1320, 60),
    ('SUNDAY', 480, 1200, 60);

CREATE TEMP TABLE trip_start (trip_id INTEGER PRIMARY KEY, direction INTEGER, service_id TEXT,
    minute INTEGER);
WITH RECURSIVE departure (service_id, minute) AS (
    SELECT service_id, first_minute FROM service_run
    UNION ALL
    SELECT departure.service_id, minute + headway FROM departure
        JOIN service_run ON service_run.service_id = departure.service_id
        WHERE minute + headway <= last_minute)
INSERT INTO trip_start (direction, service_id, minute)
    SELECT direction, service_id, minute + direction * 5 FROM direction, departure
    ORDER BY direction, service_id, minute;

INSERT INTO trips SELECT route_id, service_id, trip_id, trip_headsign
    FROM trip_start JOIN direction USING (direction);
INSERT INTO stop_times SELECT trip_id,
        printf('%02d:%02d:00', (minute + sequence * 3) / 60, (minute + sequence * 3) % 60), stop_id
    FROM trip_start JOIN direction_stop USING (direction);
